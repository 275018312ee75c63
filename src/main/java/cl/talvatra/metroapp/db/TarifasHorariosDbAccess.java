/*
 * Stores and looks up fare time bands, where each tarifas_horarios row ties a day number and an
 * HH:mm start and end to a horario code. getTarifaHorario scans the rows for one day and parses
 * each bound and the current time with parseDate. It then asks compareDates whether the time falls
 * inside the band widened by one minute, and returns the first matching row's code, or -1 when no
 * row for that day matches.
 */
package cl.talvatra.metroapp.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TarifasHorariosDbAccess {

	public SQLiteDatabase db;

	public TarifasHorariosDbAccess(Context ctx) {
		if (!DatabaseHelper.database.isOpen()) {
			DatabaseHelper db = new DatabaseHelper(ctx);
			db.open();
		}
		this.db = DatabaseHelper.database;
	}

	public void insertTarifaHorario(int dia, String start_hour, String end_hour, int horario) {
		ContentValues cv = new ContentValues();
		cv.put("dia", dia);
		cv.put("start_hour", start_hour);
		cv.put("end_hour", end_hour);
		cv.put("horario", horario);
		this.db.insert("tarifas_horarios", null, cv);
	}

	/**
	 * Compara si la fecha actual esta entre 2 fechas dadas (con un minuto de margen)
	 */
	private static boolean compareDates(Date current, String startDate, String endDate) {
		// Both bounds move outward by one minute and both checks are strict. With start 07:00 and
		// end 09:00, any time from 07:00 to 09:00 inclusive matches, while 06:58 and 09:02 do not.
		Date dateCompareOne = TarifasHorariosDbAccess.parseDate(startDate);
		Date dateCompareTwo = TarifasHorariosDbAccess.parseDate(endDate);

		Calendar c1 = Calendar.getInstance();
		c1.setTime(dateCompareOne);
		c1.add(Calendar.MINUTE, -1);

		Calendar c2 = Calendar.getInstance();
		c2.setTime(dateCompareTwo);
		c2.add(Calendar.MINUTE, 1);

		return c1.getTime().before(current) && c2.getTime().after(current);
	}

	/**
	 * Retorna el horario de tarifa para el dia y la hora dados, o -1 si no hay ninguno.
	 */
	public static int getTarifaHorario(int dayOfWeek, int currentHour, int currentMin, Context context) {
		DatabaseHelper db = new DatabaseHelper(context);
		db.open();
		Cursor c = DatabaseHelper.database.query("tarifas_horarios", null, "dia=?",
				new String[] { String.valueOf(dayOfWeek) }, null, null, null);
		if (c.moveToFirst()) {
			do {
				String start = c.getString(c.getColumnIndex("start_hour"));
				String end = c.getString(c.getColumnIndex("end_hour"));
				int horario = c.getInt(c.getColumnIndex("horario"));

				// Hour and minute are joined without padding, so 7 and 5 give "7:5". The result
				// goes through the same HH:mm parser as the stored bounds, so the comparison is
				// between times of day.
				Date now = TarifasHorariosDbAccess.parseDate(currentHour + ":" + currentMin);

				if (TarifasHorariosDbAccess.compareDates(now, start, end)) {
					c.close();
					db.close();
					return horario;
				}

			} while (c.moveToNext());
		}
		c.close();
		return -1;
	}

	@SuppressLint("SimpleDateFormat")
	private static Date parseDate(String date) {
		final String inputFormat = "HH:mm";
		SimpleDateFormat inputParser = new SimpleDateFormat(inputFormat);
		Date outDate;
		try {
			outDate = inputParser.parse(date);
		} catch (ParseException e) {
			// Unparseable text falls back to the epoch instant instead of throwing.
			outDate = new Date(0);
		}
		return outDate;
	}
}
