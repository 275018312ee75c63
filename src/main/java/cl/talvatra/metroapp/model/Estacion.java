/*
 * Holds one metro station's data: position, line ids, an expreso code, equipment flags and four
 * sets of opening and train times. Callers fill the basic fields. getEquipamientos and getHorarios
 * then load the flags and timetables from the database by this.id, so id must be set first. Each
 * of them reads only the first row of every cursor it gets and closes that cursor afterwards.
 */
package cl.talvatra.metroapp.model;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;

import cl.talvatra.metroapp.db.EstacionEquipamientosDbAccess;
import cl.talvatra.metroapp.db.EstacionHorariosDbAccess;

import java.util.ArrayList;

public class Estacion {
	public int id;
	public String name;
	public double lat;
	public double lng;
	public String linea_id;
	public String combinacion_linea_id;
	public int expreso = 0;
	
	public ArrayList<String> accesos;
	public String direccionA;
	public String direccionB;
	public boolean metroinforma;
	public boolean bibliometro;
	public boolean metrotv;
	public boolean totem;
	public boolean redbanc;
	public boolean telefonos;
	public boolean ascensores;
	public boolean salvaescaleras;
	public boolean mecanicas;
	public boolean bicimetro;
	public boolean locales;
	public boolean metroarte;
	public boolean dioramas;
	public boolean zonawifi;
	
	/**
	 * These are the codes for expreso, numbered from 1, so its default of 0 matches none of them.
	 */
	public static final int EXPRESO_VERDE = 1;
	public static final int EXPRESO_ROJO = 2;
	public static final int EXPRESO_COMUN = 3;
	
	/**
	 * These are initialized here because Horario and HorarioTren are inner classes, which need an
	 * enclosing Estacion to be created. Their empty-string fields are what callers see until
	 * getHorarios runs.
	 */
	public Horario horarioEstacion = new Horario();
	public Horario horarioBoleteria = new Horario();
	public HorarioTren primerTren = new HorarioTren();
	public HorarioTren ultimoTren = new HorarioTren();
	
	
	@Override
	public String toString() {
		return this.name;
	}
	
	/**
	 * Holds opening and closing time strings for each day group, filled from columns whose names
	 * end in _lun, _sab and _dom.
	 */
	public class Horario {
		public String apertura_lun = "";
		public String apertura_sab = "";
		public String apertura_dom = "";
		public String cierre_lun = "";
		public String cierre_sab = "";
		public String cierre_dom = "";
	}

	/**
	 * Holds first-train or last-train times in each of the two directions for each day group. The
	 * same type serves both primerTren and ultimoTren, and the lun_vie fields are filled from
	 * columns ending in _lun.
	 */
	public class HorarioTren {
		public final static int PRIMER_TREN = 0;
		public final static int ULTIMO_TREN = 1;
		public String direccion_a_lun_vie = "";
		public String direccion_a_sab = "";
		public String direccion_a_dom = "";
		public String direccion_b_lun_vie = "";
		public String direccion_b_sab = "";
		public String direccion_b_dom = "";
	}
	

    /**
     * Setea todos los equipamientos de la estacion
     *
     * @param ctx
     */
    public void getEquipamientos(Context ctx) {
        EstacionEquipamientosDbAccess eeDB = new EstacionEquipamientosDbAccess(ctx);
        // The cursor's position is not checked: if this.id has no equipment row, the first getInt
        // throws CursorIndexOutOfBoundsException.
        Cursor c = eeDB.getEquipamientoByEstacionId(this.id);
        c.moveToFirst();
        // Only a stored 1 sets a flag; 0 or any other number gives false.
        this.metroinforma = c.getInt(c.getColumnIndex("metroinforma")) == 1;
        this.bibliometro = c.getInt(c.getColumnIndex("bibliometro")) == 1;
        this.metrotv = c.getInt(c.getColumnIndex("metrotv")) == 1;
        this.telefonos = c.getInt(c.getColumnIndex("telefonos")) == 1;
        this.ascensores = c.getInt(c.getColumnIndex("ascensores")) == 1;
        this.totem = c.getInt(c.getColumnIndex("totem")) == 1;
        this.redbanc = c.getInt(c.getColumnIndex("redbanc")) == 1;
        this.salvaescaleras = c.getInt(c.getColumnIndex("salvaescaleras")) == 1;
        this.mecanicas = c.getInt(c.getColumnIndex("mecanicas")) == 1;
        this.bicimetro = c.getInt(c.getColumnIndex("bicimetro")) == 1;
        this.locales = c.getInt(c.getColumnIndex("locales")) == 1;
        this.metroarte = c.getInt(c.getColumnIndex("metroarte")) == 1;
        this.dioramas = c.getInt(c.getColumnIndex("dioramas")) == 1;
        this.zonawifi = c.getInt(c.getColumnIndex("zonawifi")) == 1;
        c.close();
    }

    /**
     * Setea todos los horarios de las estaciones
     *
     * @param ctx
     * @throws CursorIndexOutOfBoundsException
     */
    public void getHorarios(Context ctx) throws CursorIndexOutOfBoundsException {
        EstacionHorariosDbAccess eDb = new EstacionHorariosDbAccess(ctx);
        // Four separate cursors are read in turn, each closed before the next is fetched. A
        // missing row for this.id in any of them throws CursorIndexOutOfBoundsException, as
        // declared, and the timetables read before it stay set.
        Cursor c = eDb.getHorariosEstacionByID(this.id);
        c.moveToFirst();
        // getString stores null here when the column is NULL, which replaces the empty-string
        // default.
        this.horarioEstacion.apertura_lun = c.getString(c.getColumnIndex("estacion_apertura_lun"));
        this.horarioEstacion.apertura_sab = c.getString(c.getColumnIndex("estacion_apertura_sab"));
        this.horarioEstacion.apertura_dom = c.getString(c.getColumnIndex("estacion_apertura_dom"));
        this.horarioEstacion.cierre_lun = c.getString(c.getColumnIndex("estacion_cierre_lun"));
        this.horarioEstacion.cierre_sab = c.getString(c.getColumnIndex("estacion_cierre_sab"));
        this.horarioEstacion.cierre_dom = c.getString(c.getColumnIndex("estacion_cierre_dom"));
        c.close();
        c = eDb.getHorariosBoleteriaByID(this.id);
        c.moveToFirst();
        this.horarioBoleteria.apertura_lun = c.getString(c.getColumnIndex("boleteria_apertura_lun"));
        this.horarioBoleteria.apertura_sab = c.getString(c.getColumnIndex("boleteria_apertura_sab"));
        this.horarioBoleteria.apertura_dom = c.getString(c.getColumnIndex("boleteria_apertura_dom"));
        this.horarioBoleteria.cierre_lun = c.getString(c.getColumnIndex("boleteria_cierre_lun"));
        this.horarioBoleteria.cierre_sab = c.getString(c.getColumnIndex("boleteria_cierre_sab"));
        this.horarioBoleteria.cierre_dom = c.getString(c.getColumnIndex("boleteria_cierre_dom"));
        c.close();
        // Both train queries use the same direction column names, so only the cursor's source
        // decides which HorarioTren gets filled.
        c = eDb.getHorariosPrimerTrenByID(this.id);
        c.moveToFirst();
        this.primerTren.direccion_a_lun_vie = c.getString(c.getColumnIndex("direccion_a_lun"));
        this.primerTren.direccion_a_sab = c.getString(c.getColumnIndex("direccion_a_sab"));
        this.primerTren.direccion_a_dom = c.getString(c.getColumnIndex("direccion_a_dom"));
        this.primerTren.direccion_b_lun_vie = c.getString(c.getColumnIndex("direccion_b_lun"));
        this.primerTren.direccion_b_sab = c.getString(c.getColumnIndex("direccion_b_sab"));
        this.primerTren.direccion_b_dom = c.getString(c.getColumnIndex("direccion_b_dom"));
        c.close();
        c = eDb.getHorariosUltimoTrenByID(this.id);
        c.moveToFirst();
        this.ultimoTren.direccion_a_lun_vie = c.getString(c.getColumnIndex("direccion_a_lun"));
        this.ultimoTren.direccion_a_sab = c.getString(c.getColumnIndex("direccion_a_sab"));
        this.ultimoTren.direccion_a_dom = c.getString(c.getColumnIndex("direccion_a_dom"));
        this.ultimoTren.direccion_b_lun_vie = c.getString(c.getColumnIndex("direccion_b_lun"));
        this.ultimoTren.direccion_b_sab = c.getString(c.getColumnIndex("direccion_b_sab"));
        this.ultimoTren.direccion_b_dom = c.getString(c.getColumnIndex("direccion_b_dom"));
        c.close();
    }
}
