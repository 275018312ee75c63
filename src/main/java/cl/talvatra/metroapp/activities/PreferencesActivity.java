/*
 * Points the settings screen at the same shared preferences file the photo screen uses, so both
 * read and write one store. It then shows the saved photo account as that entry's summary.
 */
package cl.talvatra.metroapp.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import cl.talvatra.metroapp.R;

/**
 * Settings: the account that signs the uploaded station photos, kept in MetroAppPrefs.
 */
public class PreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(FotosEstacionActivity.PREFS_NAME);
		addPreferencesFromResource(R.xml.preferences);
		// The summary is read once when the screen opens. With no account saved it is an empty
		// string.
		findPreference("account_photo").setSummary(
				getPreferenceManager().getSharedPreferences().getString("account_photo", ""));
	}
}
