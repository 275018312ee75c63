/*
 * A plain record for a station photo; isLocal starts out false until a caller sets it.
 */
package cl.talvatra.metroapp.model;

public class FotoEstacion {

	public int id;
	public int estacion_id;
	public String url;
	public String user;
	public String fecha;
	public int report;
	
	public boolean isLocal;
	
	public FotoEstacion(){
		isLocal = false;
	}
	
}
