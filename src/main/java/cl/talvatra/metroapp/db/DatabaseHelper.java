/*
 * Creates and holds the app's local SQLite file, metroapp.db, with tables for cards, lines,
 * stations and their accesses, equipment and timetables, fares, users and travel times. open()
 * stores the writable handle in the static field database, which the DbAccess classes in this
 * package read; they reopen it through a new helper when it has been closed. close() shuts that
 * shared handle, so the next access goes through such a reopen.
 */
package cl.talvatra.metroapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on files created
	 * under an older number.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "metroapp.db";

	/**
	 * Shared by all helper instances: whichever helper called open() last owns the handle stored
	 * here, and it is null until the first open().
	 */
	public static SQLiteDatabase database;

	/*
	 * Table creation query strings
	 */

	private static final String CREATE_TARJETAS = "create table tarjetas"
			+ " (id integer primary key autoincrement, tarjeta_id"
			+ " text not null,nombre text,saldo text,fecha_ultimo_cambio text,fecha_server text);";

	private static final String CREATE_LINEAS = "create table lineas"
			+ " (id text,descripcion text)";

	/**
	 * id has no primary key or unique constraint, so inserting the same station twice yields two
	 * rows.
	 */
	private static final String CREATE_ESTACIONES = "create table estaciones"
			+ "(id integer,name text,linea_id text,lat double,lng double,expreso integer,combinacion text,direccionA text,direccionB text)";

	private static final String CREATE_ESTACION_ACCESOS = "create table estacion_accesos"
			+ "(id integer primary key,estacion_id integer,acceso text)";
	private static final String CREATE_ESTACION_EQUIPAMIENTOS = "create table estacion_equipamientos"
			+ "(estacion_id integer," + "metroinforma integer,"
			+ "bibliometro integer," + "metrotv integer," + "telefonos integer,"
			+ "ascensores integer," + "totem integer," + "redbanc integer,"
			+ "salvaescaleras integer," + "mecanicas integer,"
			+ "bicimetro integer," + "locales integer," + "metroarte integer,"
			+ "dioramas integer," + "zonawifi integer)";

	private static final String CREATE_TABLE_PARAMETROS = "create table parametros"
			+ "(id text,value text)";

	private static final String CREATE_HORARIOS_ESTACION = "create table horarios_estacion"
			+ "(estacion_id integer,"
			+ "estacion_apertura_lun text,"
			+ "estacion_apertura_sab text,"
			+ "estacion_apertura_dom text,"
			+ "estacion_cierre_lun text,"
			+ "estacion_cierre_sab text," + "estacion_cierre_dom text)";

	private static final String CREATE_HORARIOS_BOLETERIA = "create table horarios_boleteria"
			+ "(estacion_id integer,"
			+ "boleteria_apertura_lun text,"
			+ "boleteria_apertura_sab text,"
			+ "boleteria_apertura_dom text,"
			+ "boleteria_cierre_lun text,"
			+ "boleteria_cierre_sab text,"
			+ "boleteria_cierre_dom text)";

	/**
	 * tipo separates the first-train and last-train rows written for each station.
	 */
	private static final String CREATE_HORARIOS_TREN = "create table horarios_tren"
			+ "(estacion_id integer,"
			+ "direccion_a_lun text,"
			+ "direccion_a_sab text,"
			+ "direccion_a_dom text,"
			+ "direccion_b_lun text,"
			+ "direccion_b_sab text," + "direccion_b_dom text,tipo integer)";

	private static final String CREATE_TABLE_TARIFAS_HORARIOS = "create table tarifas_horarios"
			+ "(dia integer,"
			+ "start_hour text,"
			+ "end_hour text,"
			+ "horario integer)";
	
	private static final String CREATE_TABLE_USERS = "create table users"
			+ "(id integer,"
			+ "name text,"
			+ "gender text,"
			+ "age integer,"
			+ "birthday text,"
			+ "email text,"
			+ "picurl text)";
	
	private static final String CREATE_TABLE_TIEMPOS = "create table tiempos"
			+ "(id_estacion_desde int,"
			+ "id_estacion_hasta int,"
			+ "tiempo int)";

	/**
	 * getWritableDatabase creates the file and runs onCreate when the file does not exist yet.
	 */
	public void open() {
		database = this.getWritableDatabase();
	}

	/**
	 * Only checks for the file at Context.getDatabasePath; it neither opens nor validates the
	 * database.
	 */
	public static boolean existDataBase(Context ctx) {
		File database = ctx.getDatabasePath(DATABASE_NAME);
		boolean b = database.exists();
		Log.d("", "existe db? " + b);
		return b;

	}

	/**
	 * Closes the shared handle first, because it may come from another helper instance, and then
	 * closes the handle this helper holds itself.
	 */
	@Override
	public synchronized void close() {
		DatabaseHelper.database.close();
		super.close();
	}

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the file is first created, so a change to these statements reaches existing
	 * installs only through DATABASE_VERSION and onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TARJETAS);
		db.execSQL(CREATE_LINEAS);
		db.execSQL(CREATE_ESTACIONES);
		db.execSQL(CREATE_ESTACION_ACCESOS);
		db.execSQL(CREATE_ESTACION_EQUIPAMIENTOS);
		db.execSQL(CREATE_TABLE_PARAMETROS);
		db.execSQL(CREATE_HORARIOS_ESTACION);
		db.execSQL(CREATE_HORARIOS_BOLETERIA);
		db.execSQL(CREATE_HORARIOS_TREN);
		db.execSQL(CREATE_TABLE_TARIFAS_HORARIOS);
		db.execSQL(CREATE_TABLE_USERS);
		db.execSQL(CREATE_TABLE_TIEMPOS);

		// Indexes the id and estacion_id columns that the DbAccess lookups filter on.
		db.execSQL("CREATE INDEX IF NOT EXISTS estaciones_id_idx ON estaciones (id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS estacion_accesos_idx ON estacion_accesos (estacion_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS estacion_equip_idx ON estacion_equipamientos (estacion_id)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
