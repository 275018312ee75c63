/*
 * Lets the signed-in passenger pick a line and a car number, boards them through the back-office
 * service built with Retrofit, and then asks who is in that car. The list does not come back to
 * this class by a return value. onPasajeros receives it as a BusAnswerGetPasajeros event on the
 * shared Otto bus. It can arrive only between onResume and onPause, while the screen is
 * registered. The boarding callback chains the list request, so the list is asked for only after
 * the boarding is answered.
 */
package cl.talvatra.metroapp.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import cl.talvatra.metroapp.R;
import cl.talvatra.metroapp.adapters.PasajerosListAdapter;
import cl.talvatra.metroapp.communications.BOServiceAPI;
import cl.talvatra.metroapp.communications.BusAnswerGetPasajeros;
import cl.talvatra.metroapp.communications.BusProvider;
import cl.talvatra.metroapp.communications.GetPasajerosCallBack;
import cl.talvatra.metroapp.communications.SignPasajeroCallBack;
import cl.talvatra.metroapp.db.LineaDbAccess;
import cl.talvatra.metroapp.db.UserDbAccess;
import cl.talvatra.metroapp.model.Linea;
import cl.talvatra.metroapp.model.User;

import com.parse.ParseUser;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Board a line's car and see who else is in it. A row opens the chat with that passenger.
 */
public class QuienEstaCarroActivity extends AppCompatActivity {

	/**
	 * The car spinner offers the numbers 1 to this count, here 1 through 8.
	 */
	private static final int NRO_CARROS = 8;

	private BOServiceAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quien_esta_carro_layout);

		// Only the scheme and host of the app URL are kept, so any path on METROAPP_URL is dropped
		// and the API's own paths start at the site root.
		Uri metroapp = Uri.parse(MetroAppActivity.METROAPP_URL);
		api = new RestAdapter.Builder()
				.setEndpoint(metroapp.getScheme() + "://" + metroapp.getHost())
				.build()
				.create(BOServiceAPI.class);

		Spinner spLinea = (Spinner) findViewById(R.id.spinnerCarroLinea);
		// Each Linea is shown by its toString, which is its description. Boarding sends the
		// selected item's id.
		spLinea.setAdapter(new ArrayAdapter<Linea>(this, R.layout.spinner_layout, new LineaDbAccess(this).getLineas()));

		ArrayList<Integer> carros = new ArrayList<Integer>();
		for (int i = 1; i <= NRO_CARROS; i++) {
			carros.add(i);
		}
		Spinner spCarro = (Spinner) findViewById(R.id.spinnerCarroNumero);
		spCarro.setAdapter(new ArrayAdapter<Integer>(this, R.layout.spinner_layout, carros));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering in onResume and unregistering in onPause keeps the pair matched. Otto throws
		// if it is asked to unregister an object it does not hold. Answers that arrive while the
		// screen is paused are not delivered here.
		BusProvider.getInstance().register(this);
	}

	@Override
	protected void onPause() {
		BusProvider.getInstance().unregister(this);
		super.onPause();
	}

	/**
	 * Boards the signed-in passenger on the chosen line and car, then asks who is there. The user
	 * is stored on the first boarding.
	 */
	public void subirAlCarro(View v) {
		// The stored row is made from the account name alone, because the other fields are set
		// only after insertNewUser.
		UserDbAccess uDb = new UserDbAccess(this);
		User pasajero = uDb.getUser();
		ParseUser cuenta = ParseUser.getCurrentUser();
		if (pasajero == null) {
			pasajero = new User();
			pasajero.name = cuenta.getUsername();
			uDb.insertNewUser(pasajero);
		}
		// fb_id always comes from the account signed in now, so a stored user is sent with the
		// current account's object id.
		pasajero.fb_id = cuenta.getObjectId();
		pasajero.linea = ((Linea) ((Spinner) findViewById(R.id.spinnerCarroLinea)).getSelectedItem()).id;
		// The cast matches the boxed Integers 1..8 that onCreate put in this spinner.
		pasajero.carro = (Integer) ((Spinner) findViewById(R.id.spinnerCarroNumero)).getSelectedItem();
		pasajero.onboard = true;

		// These are copied into finals because the anonymous callback reads them after this method
		// returns. The car goes as text, so 3 becomes "3".
		final String linea = pasajero.linea;
		final String carro = String.valueOf(pasajero.carro);
		// Asked once the boarding is answered, so the list includes this passenger.
		api.newPasajero(pasajero, new SignPasajeroCallBack() {
			@Override
			public void success(String respuesta, Response response) {
				super.success(respuesta, response);
				api.getPasajeros(linea, carro, new GetPasajerosCallBack());
			}

			@Override
			public void failure(RetrofitError error) {
				// The boarding callback's own failure handling runs before the list callback
				// reports the error.
				super.failure(error);
				// A failed boarding is told like a failed list.
				new GetPasajerosCallBack().failure(error);
			}
		});
	}

	@Subscribe
	public void onPasajeros(BusAnswerGetPasajeros answer) {
		// A false result only shows the error toast. Any list already shown stays as it was.
		if (!answer.result) {
			Toast.makeText(this, getString(R.string.error_consulta), Toast.LENGTH_LONG).show();
			return;
		}
		ListView lv = (ListView) findViewById(R.id.listViewPasajeros);
		// Each good answer replaces the adapter with a new one over the received passengers.
		lv.setAdapter(new PasajerosListAdapter(answer.pasajerosRecibidos, this));
	}
}
