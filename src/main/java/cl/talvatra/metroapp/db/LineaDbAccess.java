/*
 * Reads metro lines from the lineas table through the shared DatabaseHelper.database handle,
 * reopening it when it is closed.
 */
package cl.talvatra.metroapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cl.talvatra.metroapp.model.Linea;

import java.util.ArrayList;

public class LineaDbAccess {

	private SQLiteDatabase db;

	public LineaDbAccess(Context ctx) {
		if (!DatabaseHelper.database.isOpen()) {
			new DatabaseHelper(ctx).open();
		}
		db = DatabaseHelper.database;
	}

	/**
	 * Builds one Linea per row from id and descripcion; an empty table gives an empty list.
	 */
	public ArrayList<Linea> getLineas() {

		Cursor c = db.rawQuery("select * from lineas", null);
		ArrayList<Linea> lineas = new ArrayList<Linea>();

		if (c.moveToFirst()) {
			Linea l;
			do {
				l = new Linea(c.getString(c.getColumnIndex("id")),
						c.getString(c.getColumnIndex("descripcion")));

				lineas.add(l);
			} while (c.moveToNext());
		}

		c.close();

		return lineas;
	}

	/**
	 * Expects linea_id to exist in lineas; the description comes from column 0 of the first
	 * matching row.
	 */
	public String getNameById(String linea_id) {
		Cursor c = db.rawQuery("select descripcion from lineas where id=?",
				new String[] { linea_id });
		String desc;
		c.moveToFirst();

		desc = c.getString(0);

		c.close();

		return desc;
	}
}
