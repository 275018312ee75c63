package cl.talvatra.metroapp.communications;

import cl.talvatra.metroapp.model.User;

import java.util.List;

/**
 * Posted on the bus once a getPasajeros call has answered.
 */
public class BusAnswerGetPasajeros {
	/**
	 * True for a reply; false, with error set, when the call failed.
	 */
	public boolean result = false;
	public String error;
	public List<User> pasajerosRecibidos;
}
