/*
 * Turns the asynchronous getPasajeros reply into a BusAnswerGetPasajeros posted through
 * BusProvider.getInstance(), so subscribers get one message type for both outcomes and tell them
 * apart by result.
 */
package cl.talvatra.metroapp.communications;

import cl.talvatra.metroapp.model.User;
import cl.talvatra.metroapp.utils.Loggit;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetPasajerosCallBack implements Callback<List<User>> {

	@Override
	public void success(List<User> responseGetPasajeros, Response response) {
		Loggit.log("exitoooo!");
		// error keeps its default.
		BusAnswerGetPasajeros answer = new BusAnswerGetPasajeros();
		answer.result = true;
		answer.pasajerosRecibidos = responseGetPasajeros;
		BusProvider.getInstance().post(answer);
	}

	/**
	 * Posts an answer with result false and the error's message.
	 */
	@Override
	public void failure(RetrofitError error) {
		Loggit.log("erroooor!");
		BusAnswerGetPasajeros answer = new BusAnswerGetPasajeros();
		// result stays at its default of false, which marks this answer as a failure.
		answer.error = error.getMessage();
		BusProvider.getInstance().post(answer);
	}

}
