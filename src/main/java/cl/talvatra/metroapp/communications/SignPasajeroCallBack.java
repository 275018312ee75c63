/*
 * Handles a String reply, the type newPasajero expects: success logs a marker and the body, while
 * failure logs only a marker and drops the error.
 */
package cl.talvatra.metroapp.communications;

import cl.talvatra.metroapp.utils.Loggit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignPasajeroCallBack implements Callback<String> {

	@Override
	public void success(String responseGetPasajeros, Response response) {
		Loggit.log("exitoooo!");
		Loggit.log("body:" + responseGetPasajeros);
	}

	@Override
	public void failure(RetrofitError error) {
		Loggit.log("erroooor!");

	}

}
