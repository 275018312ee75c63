/*
 * Shows the network map drawable as the whole content view, with the map's title in the action
 * bar.
 */
package cl.talvatra.metroapp.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import cl.talvatra.metroapp.R;

/**
 * The network map.
 */
public class PlanoRedActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An ImageView built in code takes the place of a layout file, so the map is the screen's
		// only view.
		ImageView plano = new ImageView(this);
		plano.setImageResource(R.drawable.plano_red);
		setContentView(plano);
		getSupportActionBar().setTitle(R.string.plano_de_red);
	}
}
