/*
 * Retrofit 1 interface for passenger calls: getPasajeros posts linea and carro as form fields, and
 * newPasajero posts a User as the body; replies arrive through the Callback.
 */
package cl.talvatra.metroapp.communications;

import cl.talvatra.metroapp.model.User;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface BOServiceAPI {

	@FormUrlEncoded
	@POST("/users/getPasajeros.php")
	public void getPasajeros(@Field("linea") String id_linea,
			@Field("carro") String num_carro, Callback<List<User>> respuesta);

	@POST("/users/newPasajero.php")
	public void newPasajero(@Body User pasajero, Callback<String> respuesta);
}
