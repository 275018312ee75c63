/*
 * Pairs a menu number with its label; the MENU_ constants give the ten codes from 0 to 9 that
 * numero can be compared against.
 */
package cl.talvatra.metroapp.model;

public class ItemMenu {

	public int numero;
	public String descripcion;
	
	
	public final static int MENU_PLANO_RED = 0;
	public final static int MENU_ESTACION_CERCANA = 1; 
	public final static int MENU_TARIFAS = 2;
	public final static int MENU_INFO_ESTACIONES = 3;
	public final static int MENU_SALDO = 4;
	public final static int MENU_TIEMPOS = 5;
	public final static int MENU_ESTADO_LINEAS = 6;
	public final static int MENU_COMO_ESTA_ESTACION = 7;
	public final static int MENU_QUIEN_ESTA_CARRO = 8;
	public final static int MENU_PROMO = 9;
	
	
	public ItemMenu(int nro, String desc){
		this.numero = nro;
		this.descripcion = desc;
	}
}
