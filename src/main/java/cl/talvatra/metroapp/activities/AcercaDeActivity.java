/*
 * Fills the about screen with one label built from the app name, a space, "v" and the version name
 * read from the package manager.
 */
package cl.talvatra.metroapp.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import cl.talvatra.metroapp.R;

/**
 * About screen: the app's name and installed version.
 */
public class AcercaDeActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acerca_de_layout);

		// The empty default stays when the package lookup fails, so the label then ends in a bare
		// "v".
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView tv = (TextView) findViewById(R.id.textViewAcercaDeVersion);
		tv.setText(getString(R.string.app_name) + " v" + version);
	}
}
