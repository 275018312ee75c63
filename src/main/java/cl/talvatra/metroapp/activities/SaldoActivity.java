/*
 * Reads a card serial from the text field, fetches the balance in an AsyncTask, and shows it
 * formatted with dot grouping. On success the serial and the formatted balance become this
 * screen's state, which the save button passes to NuevaTarjetaActivity. A card already in the
 * local table only has its balance updated, and the save button stays hidden. Picking a card from
 * TarjetasListActivity fills the field and runs the query again.
 */
package cl.talvatra.metroapp.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cl.talvatra.metroapp.R;
import cl.talvatra.metroapp.db.TarjetaDbAccess;
import cl.talvatra.metroapp.utils.Utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Asks the balance service for a card's balance, shows it and stores it on the saved card of that
 * serial. A card not saved yet can be saved from here; a saved one can be picked from the list.
 */
public class SaldoActivity extends AppCompatActivity {

	/**
	 * TarjetasListActivity.REQUEST_CODE (0) is the request for picking a saved card.
	 */
	private static final int REQUEST_NUEVA_TARJETA = 1;

	/**
	 * These are set only by a successful query, so they hold the last card that answered, not what
	 * the field shows now.
	 */
	private String serial;
	private String saldo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saldo_layout);
		getSupportActionBar().setTitle(R.string.consultar_saldo);
	}

	public void consultarSaldo(View v) {
		// The save button is hidden before each query and shown again only for an unsaved card
		// that answered, so it never offers an earlier result.
		findViewById(R.id.buttonSaldoGuardar).setVisibility(View.GONE);
		String serie = ((EditText) findViewById(R.id.editTextSaldoSerial)).getText().toString().trim();
		new ConsultaSaldoAsync().execute(serie);
	}

	public void verTarjetas(View v) {
		// The list is started with its own REQUEST_CODE, so onActivityResult can tell its answer
		// apart from the save screen's.
		startActivityForResult(new Intent(this, TarjetasListActivity.class), TarjetasListActivity.REQUEST_CODE);
	}

	public void guardarTarjeta(View v) {
		Intent i = new Intent(this, NuevaTarjetaActivity.class);
		i.putExtra("serial_id", serial);
		i.putExtra("saldo", saldo);
		startActivityForResult(i, REQUEST_NUEVA_TARJETA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The two checks are independent. A picked card puts its serial in the field and runs the
		// query at once.
		if (requestCode == TarjetasListActivity.REQUEST_CODE && resultCode == TarjetasListActivity.SELECT_TARJETA) {
			((EditText) findViewById(R.id.editTextSaldoSerial)).setText(data.getStringExtra("tarjeta_id"));
			consultarSaldo(null);
		}
		// Once the card is saved, its serial exists locally, so the save button is hidden.
		if (requestCode == REQUEST_NUEVA_TARJETA && resultCode == NuevaTarjetaActivity.TARJETA_CREADA) {
			findViewById(R.id.buttonSaldoGuardar).setVisibility(View.GONE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Gives the balance, or null when the service can't be reached or doesn't know the card.
	 */
	private class ConsultaSaldoAsync extends AsyncTask<String, Void, Integer> {

		private String serie;

		@Override
		protected Integer doInBackground(String... params) {
			// The serial is kept on the task so onPostExecute stores the serial that was asked
			// about, even if the field changed in the meantime.
			serie = params[0];
			try {
				// The serial is URL-encoded as UTF-8. The trimmed body must be a plain integer, so
				// "1500\n" gives 1500. A body such as "error", or any answer other than 200, ends
				// in the catch and yields null.
				String respuesta = Utils.http(MetroAppActivity.METROAPP_URL + "saldo.php?tarjeta="
						+ URLEncoder.encode(serie, "UTF-8"), null, null);
				return Integer.valueOf(respuesta.trim());
			} catch (IOException | NumberFormatException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			TextView tv = (TextView) findViewById(R.id.textViewSaldo);
			// The text is cleared so no earlier balance stays on screen beside the error.
			if (result == null) {
				tv.setText("");
				Toast.makeText(SaldoActivity.this, R.string.error_consulta, Toast.LENGTH_LONG).show();
				return;
			}
			// The default locale's symbols are used with '.' forced as the grouping separator, so
			// 12345 gives "$12.345" and 0 gives "$0".
			DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
			simbolos.setGroupingSeparator('.');
			serial = serie;
			saldo = "$" + new DecimalFormat("#,##0", simbolos).format(result);
			tv.setText(saldo);

			TarjetaDbAccess tDb = new TarjetaDbAccess(SaldoActivity.this);
			// For a serial already saved, the raw integer is stored, not the formatted text.
			if (tDb.getTarjetaBySerial(serial) != null) {
				tDb.udpateSaldoTarjetaBySerial(serial, result);
			} else {
				findViewById(R.id.buttonSaldoGuardar).setVisibility(View.VISIBLE);
			}
		}
	}
}
