/*
 * Reads and writes station access names in estacion_accesos, one row per name, through the shared
 * DatabaseHelper.database handle, reopening it when it is closed.
 */
package cl.talvatra.metroapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class EstacionAccesosDbAccess {

	private SQLiteDatabase db;

	public EstacionAccesosDbAccess(Context ctx) {
		if (!DatabaseHelper.database.isOpen()) {
			new DatabaseHelper(ctx).open();
		}
		db = DatabaseHelper.database;
	}

	/**
	 * An unknown id gives an empty list; names come back in cursor order, and the list's capacity
	 * is preset from the row count.
	 */
	public ArrayList<String> getAccesosByIdEstacion(int id_estacion) {

		Cursor c = db.query("estacion_accesos", new String[] { "acceso" },
				"estacion_id=?", new String[] { String.valueOf(id_estacion) },
				null, null, null);

		ArrayList<String> accesos = new ArrayList<String>(c.getCount());
		if (c.moveToFirst()) {
			do {
				accesos.add(c.getString(0));

			} while (c.moveToNext());
		}

		c.close();

		return accesos;
	}

	/**
	 * Duplicate names are kept as separate rows.
	 */
	public void insertEstacionAcceso(int estacion_id, String acceso) {

		ContentValues v = new ContentValues();
		v.put("estacion_id", estacion_id);
		v.put("acceso", acceso);

		db.insert("estacion_accesos", null, v);
	}
}
