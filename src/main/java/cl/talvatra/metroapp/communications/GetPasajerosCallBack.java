package cl.talvatra.metroapp.communications;

import cl.talvatra.metroapp.model.User;
import cl.talvatra.metroapp.utils.Loggit;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Turns a getPasajeros reply into a BusAnswerGetPasajeros bus event.
 */
public class GetPasajerosCallBack implements Callback<List<User>> {

	@Override
	public void success(List<User> responseGetPasajeros, Response response) {
		Loggit.log("exitoooo!");
		// Only pasajerosRecibidos is filled in; result and error keep their defaults.
		BusAnswerGetPasajeros answer = new BusAnswerGetPasajeros();
		answer.pasajerosRecibidos = responseGetPasajeros;
		BusProvider.getInstance().post(answer);
	}

	/**
	 * Nothing is posted on failure, so subscribers hear only about successful replies.
	 */
	@Override
	public void failure(RetrofitError error) {
		Loggit.log("erroooor!");
	}

}
