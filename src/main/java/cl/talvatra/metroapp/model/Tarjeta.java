/*
 * A card record with a name, serial, row id, two date strings and a balance that defaults to 0;
 * toString shows the name.
 */
package cl.talvatra.metroapp.model;

public class Tarjeta {

	public String nombre;
	public String serial;
	public Integer id;
	public String fecha_ultimo_cambio;
	public String fecha_server;
	public Integer saldo = 0;
	
	@Override
	public String toString()
	{
		return nombre;
	}
}
