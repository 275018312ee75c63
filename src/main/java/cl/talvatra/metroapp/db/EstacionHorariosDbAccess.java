/*
 * Stores and reads each station's opening, ticket-office and train timetables in three tables
 * keyed by estacion_id, through the shared DatabaseHelper.database handle. insertEstacionHorarios
 * writes all three for one Estacion. The four getters return open cursors that the caller must
 * close.
 */
package cl.talvatra.metroapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cl.talvatra.metroapp.model.Estacion;

public class EstacionHorariosDbAccess {

	private SQLiteDatabase db;

	public EstacionHorariosDbAccess(Context ctx) {
		if (!DatabaseHelper.database.isOpen()) {
			new DatabaseHelper(ctx).open();
		}
		db = DatabaseHelper.database;
	}

	/**
	 * e.horarioEstacion must be set; the insert result, a row id or -1 on failure, is only logged.
	 */
	public void insertHorariosEstacion(Estacion e) {
		ContentValues v = new ContentValues();
		v.put("estacion_id", e.id);
		v.put("estacion_apertura_lun", e.horarioEstacion.apertura_lun);
		v.put("estacion_apertura_sab", e.horarioEstacion.apertura_sab);
		v.put("estacion_apertura_dom", e.horarioEstacion.apertura_dom);
		v.put("estacion_cierre_lun", e.horarioEstacion.cierre_lun);
		v.put("estacion_cierre_sab", e.horarioEstacion.cierre_sab);
		v.put("estacion_cierre_dom", e.horarioEstacion.cierre_dom);

		long id = db.insert("horarios_estacion", null, v);
		Log.d("", "insertando horarios estacion, result:" + id);
	}

	/**
	 * Same shape as insertHorariosEstacion, reading e.horarioBoleteria into the boleteria_
	 * columns.
	 */
	public void insertHorariosBoleteria(Estacion e) {
		ContentValues v = new ContentValues();
		v.put("estacion_id", e.id);
		v.put("boleteria_apertura_lun", e.horarioBoleteria.apertura_lun);
		v.put("boleteria_apertura_sab", e.horarioBoleteria.apertura_sab);
		v.put("boleteria_apertura_dom", e.horarioBoleteria.apertura_dom);
		v.put("boleteria_cierre_lun", e.horarioBoleteria.cierre_lun);
		v.put("boleteria_cierre_sab", e.horarioBoleteria.cierre_sab);
		v.put("boleteria_cierre_dom", e.horarioBoleteria.cierre_dom);

		long id = db.insert("horarios_boleteria", null, v);
		Log.d("", "insertando horarios boleteria, result:" + id);
	}

	/**
	 * Writes two rows per station: tipo PRIMER_TREN holds the first-train times and ULTIMO_TREN
	 * the last-train times. The getters below filter on these exact values.
	 */
	public void insertHorariosTrenes(Estacion e) {
		ContentValues v = new ContentValues();
		v.put("estacion_id", e.id);
		// The *_lun_vie fields fill the *_lun columns.
		v.put("direccion_a_lun", e.primerTren.direccion_a_lun_vie);
		v.put("direccion_a_sab", e.primerTren.direccion_a_sab);
		v.put("direccion_a_dom", e.primerTren.direccion_a_dom);
		v.put("direccion_b_lun", e.primerTren.direccion_b_lun_vie);
		v.put("direccion_b_sab", e.primerTren.direccion_b_sab);
		v.put("direccion_b_dom", e.primerTren.direccion_b_dom);
		v.put("tipo", Estacion.HorarioTren.PRIMER_TREN);

		long id = db.insert("horarios_tren", null, v);
		Log.d("", "insertando horarios primer tren, result:" + id);

		// Clearing drops every value from the first row, so estacion_id is put again before the
		// second insert.
		v.clear();
		v.put("estacion_id", e.id);
		v.put("direccion_a_lun", e.ultimoTren.direccion_a_lun_vie);
		v.put("direccion_a_sab", e.ultimoTren.direccion_a_sab);
		v.put("direccion_a_dom", e.ultimoTren.direccion_a_dom);
		v.put("direccion_b_lun", e.ultimoTren.direccion_b_lun_vie);
		v.put("direccion_b_sab", e.ultimoTren.direccion_b_sab);
		v.put("direccion_b_dom", e.ultimoTren.direccion_b_dom);
		v.put("tipo", Estacion.HorarioTren.ULTIMO_TREN);

		id = db.insert("horarios_tren", null, v);
		Log.d("", "insertando horarios ultimo tren, result:" + id);

	}

	/**
	 * Runs the three inserts in this order without a transaction, so a step that throws leaves the
	 * earlier rows in place.
	 */
	public void insertEstacionHorarios(Estacion e) {
		insertHorariosEstacion(e);
		insertHorariosBoleteria(e);
		insertHorariosTrenes(e);
	}

	/**
	 * Returns every column of matching rows; an unknown id gives an empty cursor.
	 */
	public Cursor getHorariosEstacionByID(int estacion_id) {
		return db.query("horarios_estacion", null, "estacion_id=?",
				new String[] { String.valueOf(estacion_id) }, null, null, null);
	}

	public Cursor getHorariosBoleteriaByID(int estacion_id) {
		return db.query("horarios_boleteria", null, "estacion_id=?",
				new String[] { String.valueOf(estacion_id) }, null, null, null);
	}

	/**
	 * tipo is bound as text, but the column's integer affinity converts it before comparing, so it
	 * matches the integer stored by insertHorariosTrenes.
	 */
	public Cursor getHorariosPrimerTrenByID(int estacion_id) {
		return db.query("horarios_tren", null, "estacion_id=? and tipo=?",
				new String[] { String.valueOf(estacion_id),
						String.valueOf(Estacion.HorarioTren.PRIMER_TREN) }, null,
				null, null);
	}

	/**
	 * Mirrors the first-train query with ULTIMO_TREN; if the insert ran twice, both rows come
	 * back.
	 */
	public Cursor getHorariosUltimoTrenByID(int estacion_id) {
		return db.query("horarios_tren", null, "estacion_id=? and tipo=?",
				new String[] { String.valueOf(estacion_id),
						String.valueOf(Estacion.HorarioTren.ULTIMO_TREN) }, null,
				null, null);
	}
}
