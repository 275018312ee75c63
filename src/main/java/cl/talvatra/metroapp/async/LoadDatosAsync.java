/*
 * Fills the local SQLite database on a background thread from bundled resources, in a fixed order:
 * lines from one XML resource, stations from another, travel times from a comma-separated raw
 * file, then fare time bands written from constants. Each phase writes through the shared
 * DatabaseHelper.database inside its own transactions, and the fare phase goes through
 * TarifasHorariosDbAccess instead. One progress counter grows across all phases and is published
 * with the current phase code, so MetroAppActivity.updateProgress can show it on the UI thread.
 * When the work ends, onPostExecute hands EXITO or ERROR to endLoadDataBase.
 */
package cl.talvatra.metroapp.async;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;

import cl.talvatra.metroapp.R;
import cl.talvatra.metroapp.activities.MetroAppActivity;
import cl.talvatra.metroapp.db.DatabaseHelper;
import cl.talvatra.metroapp.db.TarifasHorariosDbAccess;
import cl.talvatra.metroapp.model.Estacion;
import cl.talvatra.metroapp.utils.Loggit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoadDatosAsync extends AsyncTask<String, Integer, Integer> {

	public static final int NRO_LINEAS = 5;
	public static final int NRO_ESTACIONES = 108;
	public static final int NRO_TIEMPO_COMBINACIONES = 5778;
	/**
	 * Day-type codes passed as the first argument of insertTarifaHorario: weekdays, or weekends
	 * and holidays.
	 */
	public static final int LUNES_VIERNES = 0;
	public static final int SABADO_DOMINGO_FESTIVO = 1;

	/**
	 * Fare band codes passed as the last argument of insertTarifaHorario.
	 */
	public static final int HORARIO_PUNTA = 0;
	public static final int HORARIO_VALLE = 1;
	public static final int HORARIO_BAJO = 2;

	/**
	 * Phase codes stored in current_load and sent as the second progress value.
	 */
	public static final int LOAD_LINEAS = 0;
	public static final int LOAD_ESTACIONES = 1;
	public static final int LOAD_HORARIOS_TARIFAS = 2;

	/**
	 * Result codes returned by doInBackground and passed to endLoadDataBase: EXITO is 0 and ERROR
	 * is 1.
	 */
	private static final Integer EXITO = 0;
	public static final Integer ERROR = 1;

	private MetroAppActivity act;
	/**
	 * Running count across all phases that is never reset, so a value published during the
	 * stations phase already includes every line inserted before it.
	 */
	private Integer progress = 0;
	private Integer current_load;

	public LoadDatosAsync(Activity act) {
		// The cast throws ClassCastException unless the activity is a MetroAppActivity, whose
		// updateProgress and endLoadDataBase this task calls.
		this.act = (MetroAppActivity) act;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// Only XML or I/O failures in the lines and stations phases stop the load with ERROR.
		// loadTiempos catches its own IOException and the fare phase declares none, so once
		// stations succeed the result is EXITO unless a runtime exception escapes.
		try {
			current_load = LOAD_LINEAS;
			this.loadLineas();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return ERROR;
		} catch (IOException e) {
			e.printStackTrace();
			return ERROR;
		}

		try {
			current_load = LOAD_ESTACIONES;
			this.loadEstaciones();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return ERROR;
		} catch (IOException e) {
			e.printStackTrace();
			return ERROR;
		}

		// current_load is not changed here, so progress from the travel-time rows is published
		// under LOAD_ESTACIONES.
		this.loadTiempos();

		current_load = LOAD_HORARIOS_TARIFAS;
		this.loadTarifasHorarios();

		return EXITO;
	}

	private void loadTiempos() {

		InputStream in = act.getResources().openRawResource(R.raw.tiempos);
		InputStreamReader inputreader = new InputStreamReader(in);
		BufferedReader buffreader = new BufferedReader(inputreader);
		String line;

		try {

			String id_estacion_desde;
			String id_estacion_hasta;
			String tiempo;

			String[] sp;

			String insert_tiempos = "INSERT INTO tiempos(id_estacion_desde,id_estacion_hasta,tiempo) VALUES(?,?,?)";
			DatabaseHelper.database.beginTransaction();
			SQLiteStatement statement = DatabaseHelper.database
					.compileStatement(insert_tiempos);
			// Counts rows in this call only, separately from progress, and drives the batch
			// commits.
			int i = 0;
			while (( line = buffreader.readLine()) != null) {

				sp = line.split(",");
				id_estacion_desde = sp[0];
				id_estacion_hasta = sp[1];
				tiempo = sp[2];

				statement.clearBindings();
				statement.bindString(1, id_estacion_desde);
				statement.bindString(2, id_estacion_hasta);
				statement.bindString(3, tiempo);

				statement.execute();
				progress++;
				publishProgress(progress, current_load);
				i++;
				
				// commit in batches so the transaction does not grow too large
				if(i==100 || i==500 || i==1000 || i==2000 || i==4000){
					DatabaseHelper.database.setTransactionSuccessful();
					DatabaseHelper.database.endTransaction();
					DatabaseHelper.database.beginTransaction();	
				}

			}

			// Commits whatever was inserted since the last batch boundary.
			DatabaseHelper.database.setTransactionSuccessful();
			DatabaseHelper.database.endTransaction();
			buffreader.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes ten fixed fare rows in one transaction through TarifasHorariosDbAccess.db. Times are
	 * HH:MM strings, so a weekday 08:30 lies within the 07:00 to 08:59 punta row.
	 */
	private void loadTarifasHorarios() {

		TarifasHorariosDbAccess thDB = new TarifasHorariosDbAccess(act);

		thDB.db.beginTransaction();

		// POR SER DOMINGO, DESDE_HORA Y HASTA_HORASSON DE TIPO VALLE
		thDB.insertTarifaHorario(LUNES_VIERNES, "07:00", "08:59",HORARIO_PUNTA);
		thDB.insertTarifaHorario(LUNES_VIERNES, "18:00", "19:59",HORARIO_PUNTA);
		// The times 06:30, 18:00 and 20:45 each end one range and start another, so each of those
		// minutes appears in two bands.
		thDB.insertTarifaHorario(LUNES_VIERNES, "06:30", "06:59",HORARIO_VALLE);
		thDB.insertTarifaHorario(LUNES_VIERNES, "09:00", "18:00",HORARIO_VALLE);
		thDB.insertTarifaHorario(LUNES_VIERNES, "20:00", "20:45",HORARIO_VALLE);
		thDB.insertTarifaHorario(LUNES_VIERNES, "06:00", "06:30",HORARIO_BAJO);
		thDB.insertTarifaHorario(LUNES_VIERNES, "20:45", "22:59",HORARIO_BAJO);
		thDB.insertTarifaHorario(LUNES_VIERNES, "23:00", "23:59",HORARIO_BAJO);
		thDB.insertTarifaHorario(LUNES_VIERNES, "00:00", "05:59",HORARIO_BAJO); 
		// Weekends and holidays get a single all-day valle row.
		thDB.insertTarifaHorario(SABADO_DOMINGO_FESTIVO, "00:00", "23:59",HORARIO_VALLE);

		thDB.db.setTransactionSuccessful();
		thDB.db.endTransaction();

	}

	/**
	 * Runs on the UI thread after doInBackground and passes its result code to the activity.
	 */
	protected void onPostExecute(Integer result) {
		act.endLoadDataBase(result);
	}

	/**
	 * Parses the whole stations XML into memory first and writes rows only afterwards, in one
	 * transaction, so a parse error leaves no station rows and reaches doInBackground as ERROR.
	 */
	void loadEstaciones() throws XmlPullParserException, IOException {

		Estacion e = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlResourceParser xpp = act.getResources().getXml(R.xml.estaciones);
		ArrayList<Estacion> estaciones = new ArrayList<Estacion>();

		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			// These are separate ifs, not else-ifs. After nextText the parser sits on that
			// element's end tag, which has the same name, so later checks in this pass match
			// nothing else.
			if (eventType == XmlPullParser.START_TAG) {

				// Each estacion start tag begins a new object, and every field tag fills the one
				// most recently started.
				if (xpp.getName().equals("estacion"))
					e = new Estacion();

				if (xpp.getName().equals("id"))
					e.id = Integer.valueOf(xpp.nextText());

				if (xpp.getName().equals("linea_id"))
					e.linea_id = xpp.nextText();

				if (xpp.getName().equals("name"))
					e.name = xpp.nextText();

				if (xpp.getName().equals("lat"))
					e.lat = Double.valueOf(xpp.nextText());

				if (xpp.getName().equals("lng"))
					e.lng = Double.valueOf(xpp.nextText());

				// accesos must come before its acceso children, since it creates the list they are
				// added to.
				if (xpp.getName().equals("accesos"))
					e.accesos = new ArrayList<String>();

				if (xpp.getName().equals("acceso"))
					e.accesos.add(xpp.nextText());

				// Feature flags are true only when the text is exactly 1, and any other text,
				// including empty, gives false.
				if (xpp.getName().equals("metroinforma"))
					e.metroinforma = xpp.nextText().equals("1");

				if (xpp.getName().equals("bibliometro"))
					e.bibliometro = xpp.nextText().equals("1");

				if (xpp.getName().equals("metrotv"))
					e.metrotv = xpp.nextText().equals("1");

				if (xpp.getName().equals("telefonos"))
					e.telefonos = xpp.nextText().equals("1");

				if (xpp.getName().equals("ascensores"))
					e.ascensores = xpp.nextText().equals("1");

				if (xpp.getName().equals("totem"))
					e.totem = xpp.nextText().equals("1");

				if (xpp.getName().equals("redbanc"))
					e.redbanc = xpp.nextText().equals("1");

				if (xpp.getName().equals("salvaescaleras"))
					e.salvaescaleras = xpp.nextText().equals("1");

				if (xpp.getName().equals("mecanicas"))
					e.mecanicas = xpp.nextText().equals("1");

				if (xpp.getName().equals("bicimetro"))
					e.bicimetro = xpp.nextText().equals("1");

				if (xpp.getName().equals("locales"))
					e.locales = xpp.nextText().equals("1");

				if (xpp.getName().equals("metroarte"))
					e.metroarte = xpp.nextText().equals("1");

				if (xpp.getName().equals("dioramas"))
					e.dioramas = xpp.nextText().equals("1");

				if (xpp.getName().equals("zonawifi"))
					e.zonawifi = xpp.nextText().equals("1");

				if (xpp.getName().equals("expreso"))
					e.expreso = Integer.valueOf(xpp.nextText());

				if (xpp.getName().equals("combinacion"))
					e.combinacion_linea_id = xpp.nextText();

				// Each next() steps one parse event, so this block expects three child elements in
				// the order lun, sab, dom with no other events between them, each read with
				// nextText.
				if (xpp.getName().equals("aperturaEstacion")) {
					xpp.next();
					e.horarioEstacion.apertura_lun = xpp.nextText();
					Loggit.log("id: " + e.id + ", apertura_lun:" + e.horarioEstacion.apertura_lun );
					xpp.next();
					e.horarioEstacion.apertura_sab = xpp.nextText();
					xpp.next();
					e.horarioEstacion.apertura_dom = xpp.nextText();
					xpp.next();
				}

				if (xpp.getName().equals("cierreEstacion")) {
					xpp.next();
					e.horarioEstacion.cierre_lun = xpp.nextText();
					xpp.next();
					e.horarioEstacion.cierre_sab = xpp.nextText();
					xpp.next();
					e.horarioEstacion.cierre_dom = xpp.nextText();
					xpp.next();
				}

				if (xpp.getName().equals("aperturaBoleteria")) {
					xpp.next();
					e.horarioBoleteria.apertura_lun = xpp.nextText();
					xpp.next();
					e.horarioBoleteria.apertura_sab = xpp.nextText();
					xpp.next();
					e.horarioBoleteria.apertura_dom = xpp.nextText();
					xpp.next();
				}

				if (xpp.getName().equals("cierreBoleteria")) {
					xpp.next();
					e.horarioBoleteria.cierre_lun = xpp.nextText();
					xpp.next();
					e.horarioBoleteria.cierre_sab = xpp.nextText();
					xpp.next();
					e.horarioBoleteria.cierre_dom = xpp.nextText();
					xpp.next();
				}

				if (xpp.getName().equals("direccionA"))
					e.direccionA = xpp.nextText();

				if (xpp.getName().equals("direccionB"))
					e.direccionB = xpp.nextText();

				// The two leading next() calls descend into the first direction group's first
				// child. The three in the middle cross from that group's end into the second
				// group's first child, so both groups need exactly three children, a before b.
				if (xpp.getName().equals("primerTren")) {
					xpp.next();
					xpp.next();
					e.primerTren.direccion_a_lun_vie = xpp.nextText();
					xpp.next();
					e.primerTren.direccion_a_sab = xpp.nextText();
					xpp.next();
					e.primerTren.direccion_a_dom = xpp.nextText();
					xpp.next();
					xpp.next();
					xpp.next();
					e.primerTren.direccion_b_lun_vie = xpp.nextText();
					xpp.next();
					e.primerTren.direccion_b_sab = xpp.nextText();
					xpp.next();
					e.primerTren.direccion_b_dom = xpp.nextText();
					xpp.next();
				}

				if (xpp.getName().equals("ultimoTren")) {
					xpp.next();
					xpp.next();
					e.ultimoTren.direccion_a_lun_vie = xpp.nextText();
					xpp.next();
					e.ultimoTren.direccion_a_sab = xpp.nextText();
					xpp.next();
					e.ultimoTren.direccion_a_dom = xpp.nextText();
					xpp.next();
					xpp.next();
					xpp.next();
					e.ultimoTren.direccion_b_lun_vie = xpp.nextText();
					xpp.next();
					e.ultimoTren.direccion_b_sab = xpp.nextText();
					xpp.next();
					e.ultimoTren.direccion_b_dom = xpp.nextText();
					xpp.next();
				}

			}

			// A station is kept and counted only at its closing tag, after all its fields have
			// been read.
			if (eventType == XmlPullParser.END_TAG) {
				if (xpp.getName().equals("estacion")) {
					estaciones.add(e);
					progress++;
					publishProgress(progress, current_load);

				}

			}
			eventType = xpp.next();
		}
		xpp.close();

		// One transaction covers every station and the rows the three insertHorarios helpers add
		// for it.
		DatabaseHelper.database.beginTransaction();

		String insert_estacion = "INSERT INTO estaciones(id,name,linea_id,lat,lng,expreso,combinacion,direccionA,direccionB) VALUES(?,?,?,?,?,?,?,?,?)";
		String insert_accesos = "INSERT INTO estacion_accesos(estacion_id,acceso) VALUES(?,?)";
		String insert_equipamiento = "INSERT INTO estacion_equipamientos(estacion_id,metroinforma,bibliometro,metrotv,telefonos,ascensores,totem,redbanc,salvaescaleras,mecanicas,bicimetro,locales,metroarte,dioramas,zonawifi) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		SQLiteStatement statement = DatabaseHelper.database
				.compileStatement(insert_estacion);
		SQLiteStatement statementAccesos = DatabaseHelper.database
				.compileStatement(insert_accesos);
		SQLiteStatement statementEquipamiento = DatabaseHelper.database
				.compileStatement(insert_equipamiento);

		for (int i = 0; i < estaciones.size(); i++) {

			Estacion estacion = estaciones.get(i);

			statement.clearBindings();
			statement.bindLong(1, estacion.id);
			statement.bindString(2, estacion.name);
			statement.bindString(3, estacion.linea_id);
			statement.bindDouble(4, estacion.lat);
			statement.bindDouble(5, estacion.lng);
			statement.bindLong(6, estacion.expreso);

			// A station without a combinacion tag keeps null, which is stored as an empty string.
			if (estacion.combinacion_linea_id != null)
				statement.bindString(7, estacion.combinacion_linea_id);
			else
				statement.bindString(7, "");

			statement.bindString(8, estacion.direccionA);
			statement.bindString(9, estacion.direccionB);

			statement.execute();

			// Writes one estacion_accesos row for each acceso read for this station.
			for (String acceso : estacion.accesos) {
				statementAccesos.clearBindings();
				statementAccesos.bindLong(1, estacion.id);
				statementAccesos.bindString(2, acceso);
				statementAccesos.execute();
			}

			statementEquipamiento.clearBindings();
			statementEquipamiento.bindLong(1, estacion.id);
			// Flags are stored as the strings 1 and 0.
			statementEquipamiento.bindString(2, estacion.metroinforma ? "1" : "0");
			statementEquipamiento.bindString(3, estacion.bibliometro ? "1" : "0");
			statementEquipamiento.bindString(4, estacion.metrotv ? "1" : "0");
			statementEquipamiento.bindString(5, estacion.telefonos ? "1" : "0");
			statementEquipamiento.bindString(6, estacion.ascensores ? "1" : "0");
			statementEquipamiento.bindString(7, estacion.totem ? "1" : "0");
			statementEquipamiento.bindString(8, estacion.redbanc ? "1" : "0");
			statementEquipamiento.bindString(9, estacion.salvaescaleras ? "1" : "0");
			statementEquipamiento.bindString(10, estacion.mecanicas ? "1" : "0");
			statementEquipamiento.bindString(11, estacion.bicimetro ? "1" : "0");
			statementEquipamiento.bindString(12, estacion.locales ? "1" : "0");
			statementEquipamiento.bindString(13, estacion.metroarte ? "1" : "0");
			statementEquipamiento.bindString(14, estacion.dioramas ? "1" : "0");
			statementEquipamiento.bindString(15, estacion.zonawifi ? "1" : "0");
			statementEquipamiento.execute();

			insertHorariosEstacion(estacion);
			insertHorariosBoleteria(estacion);
			insertHorariosTrenes(estacion);

		}

		DatabaseHelper.database.setTransactionSuccessful();
		DatabaseHelper.database.endTransaction();

	}

	/**
	 * Compiles a new statement on each call and runs inside the transaction begun in
	 * loadEstaciones. Every schedule string must be non-null, because bindString rejects null.
	 */
	public void insertHorariosEstacion(Estacion e) {

		String insert_horarios_estacion = "INSERT INTO horarios_estacion(estacion_id, estacion_apertura_lun ,estacion_apertura_sab ,estacion_apertura_dom ,estacion_cierre_lun ,estacion_cierre_sab ,estacion_cierre_dom) "
				+ " VALUES(?,?,?,?,?,?,?)";
		SQLiteStatement statement = DatabaseHelper.database
				.compileStatement(insert_horarios_estacion);

		statement.bindLong(1, e.id);
		statement.bindString(2, e.horarioEstacion.apertura_lun);
		statement.bindString(3, e.horarioEstacion.apertura_sab);
		statement.bindString(4, e.horarioEstacion.apertura_dom);
		statement.bindString(5, e.horarioEstacion.cierre_lun);
		statement.bindString(6, e.horarioEstacion.cierre_sab);
		statement.bindString(7, e.horarioEstacion.cierre_dom);

		statement.execute();
	}

	public void insertHorariosBoleteria(Estacion e) {

		String insert_horarios_boleterias = "INSERT INTO horarios_boleteria(estacion_id, boleteria_apertura_lun, boleteria_apertura_sab,boleteria_apertura_dom,boleteria_cierre_lun,boleteria_cierre_sab,boleteria_cierre_dom)"
				+ " VALUES(?,?,?,?,?,?,?)";
		SQLiteStatement statement = DatabaseHelper.database
				.compileStatement(insert_horarios_boleterias);

		statement.bindLong(1, e.id);
		statement.bindString(2, e.horarioBoleteria.apertura_lun);
		statement.bindString(3, e.horarioBoleteria.apertura_sab);
		statement.bindString(4, e.horarioBoleteria.apertura_dom);
		statement.bindString(5, e.horarioBoleteria.cierre_lun);
		statement.bindString(6, e.horarioBoleteria.cierre_sab);
		statement.bindString(7, e.horarioBoleteria.cierre_dom);

		statement.execute();

	}

	/**
	 * Writes two horarios_tren rows per station with the same columns, the first-train times then
	 * the last-train times.
	 */
	public void insertHorariosTrenes(Estacion e) {

		String insert_horarios_trenes = "INSERT INTO horarios_tren(estacion_id, direccion_a_lun,direccion_a_sab,direccion_a_dom,direccion_b_lun,direccion_b_sab,direccion_b_dom,tipo)"
				+ " VALUES(?,?,?,?,?,?,?,?)";
		SQLiteStatement statement = DatabaseHelper.database
				.compileStatement(insert_horarios_trenes);

		statement.bindLong(1, e.id);
		statement.bindString(2, e.primerTren.direccion_a_lun_vie);
		statement.bindString(3, e.primerTren.direccion_a_sab);
		statement.bindString(4, e.primerTren.direccion_a_dom);
		statement.bindString(5, e.primerTren.direccion_b_lun_vie);
		statement.bindString(6, e.primerTren.direccion_b_sab);
		statement.bindString(7, e.primerTren.direccion_b_dom);
		// tipo PRIMER_TREN marks the first-train row and ULTIMO_TREN the last-train row, so each
		// station gets both.
		statement.bindLong(8, Estacion.HorarioTren.PRIMER_TREN);
		statement.execute();

		// Resets all eight parameters before the last-train values are bound to the same
		// statement.
		statement.clearBindings();
		statement.bindLong(1, e.id);
		statement.bindString(2, e.ultimoTren.direccion_a_lun_vie);
		statement.bindString(3, e.ultimoTren.direccion_a_sab);
		statement.bindString(4, e.ultimoTren.direccion_a_dom);
		statement.bindString(5, e.ultimoTren.direccion_b_lun_vie);
		statement.bindString(6, e.ultimoTren.direccion_b_sab);
		statement.bindString(7, e.ultimoTren.direccion_b_dom);
		statement.bindLong(8, Estacion.HorarioTren.ULTIMO_TREN);
		statement.execute();

	}

	/**
	 * Inserts one lineas row at each closing linea tag, using the last id and descripcion seen.
	 * These variables are not reset, so a linea missing either tag repeats the previous line's
	 * value.
	 */
	void loadLineas() throws XmlPullParserException, IOException {

		String id_linea = null;
		String desc_linea = null;

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlResourceParser xpp = act.getResources().getXml(R.xml.lineas);

		int eventType = xpp.getEventType();
		String sql_insert = "INSERT INTO lineas(id,descripcion) VALUES (?,?)";
		SQLiteStatement statement = DatabaseHelper.database
				.compileStatement(sql_insert);

		DatabaseHelper.database.beginTransaction();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			if (eventType == XmlPullParser.START_TAG) {

				if (xpp.getName().equals("id"))
					id_linea = xpp.nextText();

				if (xpp.getName().equals("descripcion"))
					desc_linea = xpp.nextText();

			}

			if (eventType == XmlPullParser.END_TAG) {
				if (xpp.getName().equals("linea")) {

					statement.clearBindings();
					statement.bindString(1, id_linea);
					statement.bindString(2, desc_linea);
					statement.execute();
					progress++;
					publishProgress(progress, current_load);

				}

			}
			eventType = xpp.next();
		}
		xpp.close();

		DatabaseHelper.database.setTransactionSuccessful();
		DatabaseHelper.database.endTransaction();

	}

	protected void onProgressUpdate(Integer... values) {

		// Runs on the UI thread. values[0] is the cumulative count, and values[1] the phase it
		// belongs to, taken when it was published.
		act.updateProgress(values[0], values[1]);
		super.onProgressUpdate(values);

	}

}
