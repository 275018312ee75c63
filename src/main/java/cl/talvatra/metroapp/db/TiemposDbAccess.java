/*
 * Stores and reads travel times between pairs of stations in the tiempos table, via the shared
 * DatabaseHelper handle.
 */
package cl.talvatra.metroapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TiemposDbAccess {

	private SQLiteDatabase db;
	
	public TiemposDbAccess(Context ctx){
		if( !DatabaseHelper.database.isOpen() ){
			DatabaseHelper db = new DatabaseHelper(ctx);
			db.open();
		}
		this.db = DatabaseHelper.database;
	}
	
	public void insertTiempo(int id_estacion_desde, int id_estacion_hasta, int tiempo)
	{
		ContentValues v = new ContentValues();
		v.put("id_estacion_desde", id_estacion_desde);
		v.put("id_estacion_hasta", id_estacion_hasta);
		v.put("tiempo", tiempo);
		this.db.insert("tiempos", null, v);
	}
	
	public int getTiempo(int id_estacion_desde, int id_estacion_hasta)
	{
		// The pair is ordered, so a time stored from A to B is not found when asking from B to A.
		// With no matching row the result is 0; with several, it is the first row's time.
		Cursor c = this.db.query("tiempos", new String[]{ "tiempo" }, "id_estacion_desde=? and id_estacion_hasta=?",
				new String[]{ String.valueOf(id_estacion_desde), String.valueOf(id_estacion_hasta) }, null, null, null);
		int tiempo = 0;
		if( c.moveToFirst() )
		{
			tiempo = c.getInt(0);
		}
		c.close();
		return tiempo;
	}
}
