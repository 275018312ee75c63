/*
 * Maps rows of the tarjetas table to Tarjeta objects and back, through the shared DatabaseHelper
 * handle. Cards are written with a name, a serial stored as tarjeta_id and a balance. They are
 * read back with their row id and two date strings, updated by serial and deleted by row id.
 */
package cl.talvatra.metroapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cl.talvatra.metroapp.model.Tarjeta;

import java.util.ArrayList;

public class TarjetaDbAccess {

	private SQLiteDatabase db;

	public TarjetaDbAccess(Context ctx) {
		// Covers a handle that was never created as well as one that was closed, before the shared
		// handle is taken.
		if(DatabaseHelper.database == null){
			DatabaseHelper db = new DatabaseHelper(ctx);
			db.open();
		}
		if (!DatabaseHelper.database.isOpen()) {
			DatabaseHelper db = new DatabaseHelper(ctx);
			db.open();
		}
		this.db = DatabaseHelper.database;
	}

	public long insertNewTarjeta(Tarjeta t) {
		ContentValues cv = new ContentValues();
		cv.put("nombre", t.nombre);
		cv.put("tarjeta_id", t.serial);
		cv.put("saldo", t.saldo);
		// Returns the new row id, or -1 if SQLite rejects the insert.
		return this.db.insert("tarjetas", null, cv);
	}

	public ArrayList<Tarjeta> getAll() {
		Cursor c = db.rawQuery("select * from tarjetas", null);
		ArrayList<Tarjeta> tarjetas = new ArrayList<Tarjeta>();
		// An empty table yields an empty list, not null.
		if (c.moveToFirst()) {
			do {
				Tarjeta t = new Tarjeta();
				t.id = c.getInt(c.getColumnIndex("id"));
				t.nombre = c.getString(c.getColumnIndex("nombre"));
				t.serial = c.getString(c.getColumnIndex("tarjeta_id"));
				t.saldo = c.getInt(c.getColumnIndex("saldo"));
				t.fecha_ultimo_cambio = c.getString(c.getColumnIndex("fecha_ultimo_cambio"));
				t.fecha_server = c.getString(c.getColumnIndex("fecha_server"));
				tarjetas.add(t);
			} while (c.moveToNext());
		}
		c.close();
		return tarjetas;
	}

	public void udpateSaldoTarjetaBySerial(String id_tarjeta, Integer new_saldo) {
		ContentValues v = new ContentValues();
		v.put("saldo", new_saldo);
		// Every row whose serial matches gets the new balance; the affected count is only logged.
		int row_affected = db.update("tarjetas", v, "tarjeta_id=?", new String[] { id_tarjeta });
		Log.d("", "row affected:" + row_affected);
	}

	public void deleteTarjetaByID(Integer tarjeta_id) {
		// Deletes by the local row id, not by the serial that the update and the lookup use.
		int row_affected = db.delete("tarjetas", "id=?", new String[] { String.valueOf(tarjeta_id) });
		Log.d("", "rowa affected:" + row_affected);
	}

	public Tarjeta getTarjetaBySerial(String id_tarjeta) {
		Cursor c = db.query("tarjetas", null, "tarjeta_id=?", new String[] { id_tarjeta }, null, null, null);
		// Only the first row with that serial is read; the result is null when none exists.
		if (c.moveToFirst()) {
			Tarjeta tarjeta = new Tarjeta();
			tarjeta.id = c.getInt(c.getColumnIndex("id"));
			tarjeta.serial = c.getString(c.getColumnIndex("tarjeta_id"));
			tarjeta.nombre = c.getString(c.getColumnIndex("nombre"));
			tarjeta.saldo = c.getInt(c.getColumnIndex("saldo"));
			tarjeta.fecha_ultimo_cambio = c.getString(c.getColumnIndex("fecha_ultimo_cambio"));
			tarjeta.fecha_server = c.getString(c.getColumnIndex("fecha_server"));
			c.close();
			return tarjeta;
		}
		c.close();
		return null;
	}
}
