/*
 * Reads and writes stations in the estaciones table and, on insert, fans out to the access,
 * equipment and timetable tables through their own access classes. All of them use the shared
 * DatabaseHelper.database handle and reopen it through a new helper when it is closed. The list
 * queries build Estacion objects without direccionA and direccionB; only getEstacionById fills
 * those two fields.
 */
package cl.talvatra.metroapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cl.talvatra.metroapp.model.Estacion;

import java.util.ArrayList;

public class EstacionesDbAccess {

	/**
	 * Captured from DatabaseHelper.database at construction; a later reopen by another class does
	 * not update this field.
	 */
	public SQLiteDatabase db;

	/**
	 * DatabaseHelper.database must already be set by an earlier open(), because isOpen() is called
	 * on it before any reopen.
	 */
	public EstacionesDbAccess(Context ctx) {
		if (!DatabaseHelper.database.isOpen()) {
			new DatabaseHelper(ctx).open();
		}
		db = DatabaseHelper.database;
	}

	public ArrayList<Estacion> getEstacionesByLinea(String linea_id) {

		Log.d("getEstacionesByLinea", "linea_id:" + linea_id);
		Cursor c = db.rawQuery("select * from estaciones where linea_id=?",
				new String[] { linea_id });
		ArrayList<Estacion> estacionesByLinea = new ArrayList<Estacion>(
				c.getCount());

		Log.d("getEstacionesByLinea", "count:" + c.getCount());
		if (c.moveToFirst()) {
			Estacion e;
			do {
				e = new Estacion();
				e.id = c.getInt(c.getColumnIndex("id"));
				e.name = c.getString(c.getColumnIndex("name"));
				// linea_id is taken from the argument instead of the row; under the where clause
				// the two are equal.
				e.linea_id = linea_id;
				e.lat = c.getDouble(c.getColumnIndex("lat"));
				e.lng = c.getDouble(c.getColumnIndex("lng"));
				e.expreso = c.getInt(c.getColumnIndex("expreso"));
				e.combinacion_linea_id = c.getString(c
						.getColumnIndex("combinacion"));

				estacionesByLinea.add(e);
			} while (c.moveToNext());
		}

		c.close();

		return estacionesByLinea;
	}

	/**
	 * Returns null when no row matches; if several rows share the id, the first in cursor order is
	 * used.
	 */
	public Estacion getEstacionById(int estacionId) {

		Estacion estacion;
		Cursor c = db.query("estaciones", null, "id=?",
				new String[] { String.valueOf(estacionId) }, null, null, null);

		if (c.moveToFirst()) {
			estacion = new Estacion();
			estacion.id = estacionId;
			estacion.name = c.getString(c.getColumnIndex("name"));
			estacion.linea_id = c.getString(c.getColumnIndex("linea_id"));
			estacion.lat = c.getDouble(c.getColumnIndex("lat"));
			estacion.lng = c.getDouble(c.getColumnIndex("lng"));
			estacion.expreso = c.getInt(c.getColumnIndex("expreso"));
			estacion.combinacion_linea_id = c.getString(c
					.getColumnIndex("combinacion"));
			estacion.direccionA = c.getString(c.getColumnIndex("direccionA"));
			estacion.direccionB = c.getString(c.getColumnIndex("direccionB"));

			c.close();
		} else {
			c.close();
			return null;
		}

		return estacion;

	}

	/**
	 * Returns every station in the table's cursor order, or an empty list when the table is empty.
	 */
	public ArrayList<Estacion> getEstaciones() {

		Cursor c = db.query("estaciones", null, null, null, null, null, null);
		ArrayList<Estacion> estaciones = new ArrayList<Estacion>(c.getCount());

		if (c.moveToFirst()) {
			Estacion e;
			do {
				e = new Estacion();
				e.id = c.getInt(c.getColumnIndex("id"));
				e.name = c.getString(c.getColumnIndex("name"));
				e.linea_id = c.getString(c.getColumnIndex("linea_id"));
				e.lat = c.getDouble(c.getColumnIndex("lat"));
				e.lng = c.getDouble(c.getColumnIndex("lng"));
				e.expreso = c.getInt(c.getColumnIndex("expreso"));
				e.combinacion_linea_id = c.getString(c
						.getColumnIndex("combinacion"));

				estaciones.add(e);
			} while (c.moveToNext());
		}

		c.close();

		return estaciones;
	}

	/**
	 * Writes the station row, then one access row per entry of e.accesos, then the equipment and
	 * timetable rows; e.accesos and the timetable objects must be non-null, and insert failures
	 * are only logged.
	 */
	public void insertEstacion(Estacion e, Context ctx) {
		ContentValues values = new ContentValues();

		values.put("id", e.id);
		values.put("name", e.name);
		values.put("linea_id", e.linea_id);
		values.put("lat", e.lat);
		values.put("lng", e.lng);
		values.put("expreso", e.expreso);
		values.put("combinacion", e.combinacion_linea_id);
		values.put("direccionA", e.direccionA);
		values.put("direccionB", e.direccionB);

		long result = db.insert("estaciones", null, values);
		Log.d("", "insertando estacion, result:" + result);

		// Each helper's constructor checks the shared handle again and reopens it if it is closed.
		EstacionAccesosDbAccess eaDB = new EstacionAccesosDbAccess(ctx);
		for (String acceso : e.accesos) {
			eaDB.insertEstacionAcceso(e.id, acceso);
		}

		EstacionEquipamientosDbAccess eeDb = new EstacionEquipamientosDbAccess(
				ctx);
		eeDb.insertEstacionEquipamiento(e);

		EstacionHorariosDbAccess ehDb = new EstacionHorariosDbAccess(ctx);
		ehDb.insertEstacionHorarios(e);

	}

	/**
	 * The argument is bound and wrapped in % inside the SQL, so 'ma' becomes '%ma%' and matches
	 * names containing ma in any ASCII case; % or _ in the argument still act as wildcards.
	 */
	public ArrayList<Estacion> getEstacionesLike(String like) {
		Cursor c = db.rawQuery(
				"select * from estaciones where name like '%'||?||'%'",
				new String[] { like });
		ArrayList<Estacion> estaciones = new ArrayList<Estacion>(c.getCount());

		if (c.moveToFirst()) {
			Estacion e;
			do {
				e = new Estacion();
				e.id = c.getInt(c.getColumnIndex("id"));
				e.name = c.getString(c.getColumnIndex("name"));
				e.linea_id = c.getString(c.getColumnIndex("linea_id"));
				e.lat = c.getDouble(c.getColumnIndex("lat"));
				e.lng = c.getDouble(c.getColumnIndex("lng"));
				e.expreso = c.getInt(c.getColumnIndex("expreso"));
				e.combinacion_linea_id = c.getString(c
						.getColumnIndex("combinacion"));

				estaciones.add(e);
			} while (c.moveToNext());
		}

		c.close();

		return estaciones;

	}
}
