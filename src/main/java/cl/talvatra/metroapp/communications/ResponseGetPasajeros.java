/*
 * Holds a package-private list of User objects in the field pasajeros.
 */
package cl.talvatra.metroapp.communications;

import cl.talvatra.metroapp.model.User;

import java.util.List;

public class ResponseGetPasajeros {
	List<User> pasajeros;
}
