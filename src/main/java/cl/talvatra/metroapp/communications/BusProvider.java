package cl.talvatra.metroapp.communications;

import com.squareup.otto.Bus;

/**
 * The one event bus that carries service answers to the screens.
 */
public class BusProvider {

	private static final Bus BUS = new Bus();

	public static Bus getInstance() {
		return BUS;
	}
}
