/*
 * Stores and reads rows of station equipment flags in estacion_equipamientos through the shared
 * DatabaseHelper.database handle, reopening it when it is closed.
 */
package cl.talvatra.metroapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cl.talvatra.metroapp.model.Estacion;

public class EstacionEquipamientosDbAccess {

	private SQLiteDatabase db;

	public EstacionEquipamientosDbAccess(Context ctx) {
		if (!DatabaseHelper.database.isOpen()) {
			new DatabaseHelper(ctx).open();
		}
		db = DatabaseHelper.database;
	}

	/**
	 * Returns the cursor unread and open, positioned before the first row; the caller must move it
	 * and close it.
	 */
	public Cursor getEquipamientoByEstacionId(int estacion_id) {

		Log.d("", "getEquipamientoByEstacion, id:" + estacion_id);
		return db.query("estacion_equipamientos", null, "estacion_id=?",
				new String[] { String.valueOf(estacion_id) }, null, null, null);

	}

	/**
	 * Copies the fourteen equipment fields of e into columns of the same names, keyed by e.id; the
	 * table has no key, so repeating the insert adds another row.
	 */
	public void insertEstacionEquipamiento(Estacion e) {

		ContentValues v = new ContentValues();
		v.put("estacion_id", e.id);
		v.put("metroinforma", e.metroinforma);
		v.put("bibliometro", e.bibliometro);
		v.put("metrotv", e.metrotv);
		v.put("telefonos", e.telefonos);
		v.put("ascensores", e.ascensores);
		v.put("totem", e.totem);
		v.put("redbanc", e.redbanc);
		v.put("salvaescaleras", e.salvaescaleras);
		v.put("mecanicas", e.mecanicas);
		v.put("bicimetro", e.bicimetro);
		v.put("locales", e.locales);
		v.put("metroarte", e.metroarte);
		v.put("dioramas", e.dioramas);
		v.put("zonawifi", e.zonawifi);

		db.insert("estacion_equipamientos", null, v);

	}

}
