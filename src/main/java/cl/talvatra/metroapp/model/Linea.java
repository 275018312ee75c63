package cl.talvatra.metroapp.model;

public class Linea {

	public String id;
	public String descripcion;

	public Linea(String id, String descripcion) {
		this.id = id;
		this.descripcion = descripcion;
	}

	/**
	 * Spinners show the line by its description.
	 */
	@Override
	public String toString() {
		return descripcion;
	}
}
