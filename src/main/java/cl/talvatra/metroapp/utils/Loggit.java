/*
 * Sends debug lines to logcat under one fixed tag.
 */
package cl.talvatra.metroapp.utils;

import android.util.Log;

public class Loggit {

	private static final String TAG = "MetroApp";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}
}
