/*
 * Form screen that stores a new card. The launching intent may prefill the serial and pass a
 * balance string, which onCreate reduces to an integer. saveTarjeta reads the serial and name
 * fields and inserts the card. It finishes with TARJETA_CREADA and the new row id, or with
 * TARJETA_NO_CREADA when the insert returns -1.
 */
package cl.talvatra.metroapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cl.talvatra.metroapp.R;
import cl.talvatra.metroapp.db.TarjetaDbAccess;
import cl.talvatra.metroapp.model.Tarjeta;

public class NuevaTarjetaActivity extends AppCompatActivity {

	public static final int TARJETA_NO_CREADA = 0;
	public static final int TARJETA_CREADA = 1;

	/**
	 * Stays 0 unless the intent carries a parsable balance.
	 */
	int saldo = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.nueva_tarjeta_layout);

		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setTitle(R.string.nueva_tarjeta);
		
		String serial = getIntent().getStringExtra("serial_id");
		if (serial!=null){
			EditText et = (EditText)findViewById(R.id.editTextNuevaTarjetaSerie);
			et.setText(serial);
		}
		
		String saldoStr = getIntent().getStringExtra("saldo");
		if (saldoStr!=null){
			
			try{
				// Dots, dollar signs and commas are stripped before parsing, so "$1.234" gives
				// 1234; anything still non-numeric falls back to 0.
				saldo = Integer.parseInt(saldoStr.replace(".", "").replace("$", "").replace(",", ""));
			} catch(Exception e){
				e.printStackTrace();
				saldo = 0;
			}
			
		}
	}
	
	
	public void saveTarjeta(View v){
		
		String serie = ((EditText)findViewById(R.id.editTextNuevaTarjetaSerie)).getText().toString();
		String nombre = ((EditText)findViewById(R.id.editTextNuevaTarjetaNombre)).getText().toString();
		
		Tarjeta t = new Tarjeta();
		t.serial = serie;
		t.nombre = nombre;
		t.saldo = saldo;
		 
		TarjetaDbAccess tDb = new TarjetaDbAccess(this);
		Long id = tDb.insertNewTarjeta(t);
		
		Log.d("", "tarjeta id:" + id);
		
		// The code treats -1 from the insert as failure.
		if (id!=-1) {
			
			//Generar Intent de respuesta con el id de la tarjeta
			Intent i = new Intent();
			i.putExtra("id_tarjeta", id);
			setResult(TARJETA_CREADA, i);
			

			Toast.makeText(getApplicationContext(), getString(R.string.tarjeta_guardada), Toast.LENGTH_SHORT).show();
		} else {
			setResult(TARJETA_NO_CREADA);
			Toast.makeText(getApplicationContext(), R.string.tarjeta_error_al_guardar, Toast.LENGTH_SHORT).show();
		}
		
		// The screen closes after either outcome, with the result already set.
		finish();
	}

}
