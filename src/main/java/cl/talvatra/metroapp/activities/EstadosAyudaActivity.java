package cl.talvatra.metroapp.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cl.talvatra.metroapp.R;

/**
 * Help for the line status screen: what each cell colour means.
 */
public class EstadosAyudaActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estados_ayuda_layout);
		getSupportActionBar().setTitle(R.string.estado_lineas);
	}
}
