package cl.talvatra.metroapp;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the analytics tracker that every screen asks for.
 */
public class MetroAppApplication extends Application {

	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

	public enum TrackerName {
		APP_TRACKER
	}

	private Tracker tracker;

	/**
	 * Created on the first call and shared afterwards.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
		}
		return tracker;
	}
}
