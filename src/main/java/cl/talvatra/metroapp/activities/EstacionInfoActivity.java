/*
 * Shows the details of one station, chosen by the "estacion_id" intent extra. onCreate logs a
 * screen view, loads the Estacion, then loads its accesses, equipment and schedules before any
 * view is filled, because the set* helpers only read fields already on that object. Each helper
 * copies one group of fields into views of the estacion_info layout. setPosicionMapa asks for the
 * map asynchronously, and onMapReady later centres it on the station's coordinates. enviarFeedback
 * builds a send intent that carries the station's id and name.
 */
package cl.talvatra.metroapp.activities;

import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cl.talvatra.metroapp.MetroAppApplication;
import cl.talvatra.metroapp.R;
import cl.talvatra.metroapp.db.EstacionAccesosDbAccess;
import cl.talvatra.metroapp.db.EstacionesDbAccess;
import cl.talvatra.metroapp.db.LineaDbAccess;
import cl.talvatra.metroapp.model.Estacion;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class EstacionInfoActivity extends AppCompatActivity implements
		OnMapReadyCallback {

	
	/**
	 * Station shown by this screen, assigned once in onCreate and then read by setHorarios,
	 * setAccesos, setEquipamiento, onMapReady and enviarFeedback.
	 */
	private Estacion estacion;
	
	/**
	 * Set texto a los campos
	 * Generar tabla para accesos
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sends a screen-view hit named after the class's simple name, so every station shares the
		// single screen name "EstacionInfoActivity".
		Tracker t = ((MetroAppApplication) getApplication()).getTracker(MetroAppApplication.TrackerName.APP_TRACKER);
		t.setScreenName(this.getClass().getSimpleName());
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// Must run before any findViewById below, because every lookup searches this layout.
		this.setContentView(R.layout.estacion_info);
		
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setTitle(R.string.informaci_n_estaci_n);
		}

		
		// A missing extra gives 0, which is passed unchanged to getEstacionById.
		int estacion_id = this.getIntent().getIntExtra("estacion_id", 0);

		EstacionesDbAccess eDB = new EstacionesDbAccess(this);
		this.estacion = eDB.getEstacionById(estacion_id);
		
		EstacionAccesosDbAccess eADB = new EstacionAccesosDbAccess(this);
		// Accesses come from a separate table keyed by the loaded station's id, so the station
		// must be loaded first; setAccesos builds one row per entry of this list.
		this.estacion.accesos = eADB.getAccesosByIdEstacion(this.estacion.id);
		// Runs before setEquipamiento, which reads the station's boolean equipment fields.
		this.estacion.getEquipamientos(this);

		// A CursorIndexOutOfBoundsException while loading schedules is only printed, so onCreate
		// goes on to fill the rest of the screen and setHorarios still runs.
		try{
			this.estacion.getHorarios(this);
			
		}
		catch (CursorIndexOutOfBoundsException c ){
			c.printStackTrace();
		}
		TextView tv_nombre_estacion = (TextView) this.findViewById(R.id.textViewEstacionInfoNombreEstacion);
		TextView tv_nombre_linea = (TextView) this.findViewById(R.id.textViewEstacionInfoNombreLinea);
		
		tv_nombre_estacion.setText(getString(R.string.estacion) + " " + this.estacion.name);
		// The line label shows the raw linea_id value after the localized word, not a looked-up
		// line name.
		tv_nombre_linea.setText(getString(R.string.linea) + " " + this.estacion.linea_id);
		
		TextView tv_direccionA = (TextView) this.findViewById(R.id.textViewEstacionInfoDireccionA);
		tv_direccionA.setText(estacion.direccionA);
		
		TextView tv_direccionB = (TextView) this.findViewById(R.id.textViewEstacionInfoDireccionB);
		tv_direccionB.setText(estacion.direccionB);
		
		// The last-train section reuses the same two direction names as the headers above.
		TextView tv_direccionA_ultimo_tren = (TextView) this.findViewById(R.id.textViewEstacionInfoUltimoTrenDireccionA);
		tv_direccionA_ultimo_tren.setText(estacion.direccionA);

		TextView tv_direccionB_ultimo_tren = (TextView) this.findViewById(R.id.textViewEstacionInfoUltimoTrenDireccionB);
		tv_direccionB_ultimo_tren.setText(estacion.direccionB);
		
		// The express label starts with whatever visibility the layout gives it and is shown only
		// for a positive expreso value. Red uses a colour int, green a colour resource, and the
		// common service a drawable shape. A positive value matching none of the three constants
		// leaves the label visible with the layout's own text and background.
		if(estacion.expreso > 0){
			TextView tv_expreso = (TextView) this.findViewById(R.id.textViewEstacionInfoExpresoColor);
			tv_expreso.setVisibility(View.VISIBLE);
			if(estacion.expreso == Estacion.EXPRESO_ROJO){
				tv_expreso.setBackgroundColor(Color.RED);
				tv_expreso.setText(R.string.expreso_roja);
			}
			if(estacion.expreso == Estacion.EXPRESO_VERDE){
				tv_expreso.setBackgroundResource(R.color.forest_green);
				tv_expreso.setText(R.string.expreso_verde);
			}				 
			if(estacion.expreso == Estacion.EXPRESO_COMUN){
				tv_expreso.setBackgroundResource(R.drawable.shape_express_comun);
				tv_expreso.setText(R.string.expreso_comun);
			}
		}

		// The combination row appears only for a non-null, non-empty combinacion_linea_id. The
		// line name is looked up by that id, so an id of "2" gives "Linea 2 " followed by the name
		// LineaDbAccess returns.
		if(estacion.combinacion_linea_id != null && !estacion.combinacion_linea_id.equals("")){
			LinearLayout ll_comb = (LinearLayout) this.findViewById(R.id.layoutEstacionInfoCombinacion);
			ll_comb.setVisibility(View.VISIBLE);
			
			LineaDbAccess lDB = new LineaDbAccess(this);
			String linea_name = lDB.getNameById(estacion.combinacion_linea_id);
			
			TextView tv_comb = (TextView) this.findViewById(R.id.textViewEstacionInfoCombinacion);
			tv_comb.setText("Linea " + estacion.combinacion_linea_id + " " + linea_name);
			
		}
		
		// seteando horarios
		setHorarios();		
		setAccesos();
		setEquipamiento();
		// Map setup comes last, and its result arrives later through onMapReady.
		setPosicionMapa();
	}
	


	/**
	 * Fills four schedule groups: station opening and closing, ticket office opening and closing,
	 * and first and last train in each direction. Each group has three day columns (Lun, Sab,
	 * Dom), and the TextView locals are reused from one row to the next.
	 */
	private void setHorarios() {

		// horario estacion
		TextView tv_direccionA = (TextView) this.findViewById(R.id.textViewEstacionInfoDireccionA);
		tv_direccionA.setText(estacion.direccionA);
		TextView tv_direccionB = (TextView) this.findViewById(R.id.textViewEstacionInfoDireccionB);
		tv_direccionB.setText(estacion.direccionB);			
		TextView tv_marca_lun = (TextView) this.findViewById(R.id.textViewEstacionInfoAperturaLun);
		tv_marca_lun.setText(estacion.horarioEstacion.apertura_lun);
		TextView tv_marca_sab = (TextView) this.findViewById(R.id.textViewEstacionInfoAperturaSab);
		tv_marca_sab.setText(estacion.horarioEstacion.apertura_sab);
		TextView tv_marca_dom = (TextView) this.findViewById(R.id.textViewEstacionInfoAperturaDom);
		tv_marca_dom.setText(estacion.horarioEstacion.apertura_dom);
		
		TextView tv_cierre_lun = (TextView) this.findViewById(R.id.textViewEstacionInfoCierreLun);
		tv_cierre_lun.setText(estacion.horarioEstacion.cierre_lun);
		TextView tv_cierre_sab = (TextView) this.findViewById(R.id.textViewEstacionInfoCierreSab);
		tv_cierre_sab.setText(estacion.horarioEstacion.cierre_sab);
		TextView tv_cierre_dom = (TextView) this.findViewById(R.id.textViewEstacionInfoCierreDom);
		tv_cierre_dom.setText(estacion.horarioEstacion.cierre_dom);
		
		// horario boleteria
		tv_marca_lun = (TextView) this.findViewById(R.id.textViewEstacionInfoBoleteriaAperturaLun);
		tv_marca_lun.setText(estacion.horarioBoleteria.apertura_lun);
		tv_marca_sab = (TextView) this.findViewById(R.id.textViewEstacionInfoBoleteriaAperturaSab);
		tv_marca_sab.setText(estacion.horarioBoleteria.apertura_sab);
		tv_marca_dom = (TextView) this.findViewById(R.id.textViewEstacionInfoBoleteriaAperturaDom);
		tv_marca_dom.setText(estacion.horarioBoleteria.apertura_dom);
		
		tv_cierre_lun = (TextView) this.findViewById(R.id.textViewEstacionInfoBoleteriaCierreLun);
		tv_cierre_lun.setText(estacion.horarioBoleteria.cierre_lun);
		tv_cierre_sab = (TextView) this.findViewById(R.id.textViewEstacionInfoBoleteriaCierreSab);
		tv_cierre_sab.setText(estacion.horarioBoleteria.cierre_sab);
		tv_cierre_dom = (TextView) this.findViewById(R.id.textViewEstacionInfoBoleteriaCierreDom);
		tv_cierre_dom.setText(estacion.horarioBoleteria.cierre_dom);

		//primer tren
		TextView tv_primer_tren_a = (TextView) this.findViewById(R.id.textViewEstacionInfoPrimerTrenALun);
		// The _lun_vie value goes into the Lun view, so that column holds the weekday times.
		tv_primer_tren_a.setText(estacion.primerTren.direccion_a_lun_vie);
		tv_primer_tren_a = (TextView) this.findViewById(R.id.textViewEstacionInfoPrimerTrenASab);
		tv_primer_tren_a.setText(estacion.primerTren.direccion_a_sab);
		tv_primer_tren_a = (TextView) this.findViewById(R.id.textViewEstacionInfoPrimerTrenADom);
		tv_primer_tren_a.setText(estacion.primerTren.direccion_a_dom);
		
		TextView tv_primer_tren_b = (TextView) this.findViewById(R.id.textViewEstacionInfoPrimerTrenBLun);
		tv_primer_tren_b.setText(estacion.primerTren.direccion_b_lun_vie);
		tv_primer_tren_b = (TextView) this.findViewById(R.id.textViewEstacionInfoPrimerTrenBSab);
		tv_primer_tren_b.setText(estacion.primerTren.direccion_b_sab);
		tv_primer_tren_b = (TextView) this.findViewById(R.id.textViewEstacionInfoPrimerTrenBDom);
		tv_primer_tren_b.setText(estacion.primerTren.direccion_b_dom);
		
		// ultimo tren
		TextView tv_ultimo_tren_a = (TextView) this.findViewById(R.id.textViewEstacionInfoUltimoTrenALun);
		tv_ultimo_tren_a.setText(estacion.ultimoTren.direccion_a_lun_vie);
		tv_ultimo_tren_a = (TextView) this.findViewById(R.id.textViewEstacionInfoUltimoTrenASab);
		tv_ultimo_tren_a.setText(estacion.ultimoTren.direccion_a_sab);
		tv_ultimo_tren_a = (TextView) this.findViewById(R.id.textViewEstacionInfoUltimoTrenADom);
		tv_ultimo_tren_a.setText(estacion.ultimoTren.direccion_a_dom);
		
		TextView tv_ultimo_tren_b = (TextView) this.findViewById(R.id.textViewEstacionInfoUltimoTrenBLun);
		tv_ultimo_tren_b.setText(estacion.ultimoTren.direccion_b_lun_vie);
		tv_ultimo_tren_b = (TextView) this.findViewById(R.id.textViewEstacionInfoUltimoTrenBSab);
		tv_ultimo_tren_b.setText(estacion.ultimoTren.direccion_b_sab);
		tv_ultimo_tren_b = (TextView) this.findViewById(R.id.textViewEstacionInfoUltimoTrenBDom);
		tv_ultimo_tren_b.setText(estacion.ultimoTren.direccion_b_dom);
	}
	
	/**
	 * Finds the map fragment through the framework fragment manager, not the support one, and
	 * registers this activity as the callback that receives the map.
	 */
	private void setPosicionMapa(){
		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
	}
	
	/**
	 * Each checkbox mirrors one boolean field of the station, and the single cb variable is reused
	 * for every lookup.
	 */
	private void setEquipamiento(){
		CheckBox cb;
		
		cb = (CheckBox) this.findViewById(R.id.checkBoxEstacionInfoMetroInforma);
		cb.setChecked(estacion.metroinforma);

		cb = (CheckBox) this.findViewById(R.id.checkBoxEstacionInfoBibliometro);
		cb.setChecked(estacion.bibliometro);

		cb = (CheckBox) this.findViewById(R.id.checkBoxEstacionInfoMetrotv);
		cb.setChecked(estacion.metrotv);
		
		cb = (CheckBox) this.findViewById(R.id.checkBoxEstacionInfoTelefonos);
		cb.setChecked(estacion.telefonos);
		
		cb = (CheckBox) this.findViewById(R.id.checkBoxEstacionInfoAscensores);
		cb.setChecked(estacion.ascensores);
		
		cb = (CheckBox) this.findViewById(R.id.checkBoxEstacionInfoTotem);
		cb.setChecked(estacion.totem);		
		
		cb = (CheckBox) this.findViewById(R.id.checkBoxEstacionInfoRedbanc);
		cb.setChecked(estacion.redbanc);
		
		cb = (CheckBox) this.findViewById(R.id.checkBoxEstacionInfoSalvaescaleras);
		cb.setChecked(estacion.salvaescaleras);
		
		cb = (CheckBox) this.findViewById(R.id.checkBoxEstacionInfoMecanicas);
		cb.setChecked(estacion.mecanicas);
		
		cb = (CheckBox) this.findViewById(R.id.checkBoxEstacionInfoBicimetro);
		cb.setChecked(estacion.bicimetro);
		
		cb = (CheckBox) this.findViewById(R.id.checkBoxEstacionInfoLocales);
		cb.setChecked(estacion.locales);
		
		cb = (CheckBox) this.findViewById(R.id.checkBoxEstacionInfoMetroarte);
		cb.setChecked(estacion.metroarte);
		
		cb = (CheckBox) this.findViewById(R.id.checkBoxEstacionInfoDioramas);
		cb.setChecked(estacion.dioramas);
		
		cb = (CheckBox) this.findViewById(R.id.checkBoxEstacionInfoZonawifi);
		cb.setChecked(estacion.zonawifi);
		
	}

	/**
	 * Appends one inflated acceso_row per access string, in list order. An empty list leaves the
	 * container with no rows. Inflating with a null parent means the row root's layout_ attributes
	 * are not applied, so the container's defaults are used.
	 */
	private void setAccesos(){
		
		LinearLayout ll = (LinearLayout) this.findViewById(R.id.linearLayoutEstacionInfoAccesos);
		for(String acceso: estacion.accesos){
			View v = this.getLayoutInflater().inflate(R.layout.acceso_row, null);
			TextView tv = (TextView) v.findViewById(R.id.textViewRowAcceso);
			tv.setText(acceso);
			ll.addView(v);
		}
		
	}
	/**
	 * Builds a plain-text ACTION_SEND whose recipient comes from a string resource. The subject is
	 * the corregir text, then the id in parentheses, then the name, with no spaces between them:
	 * id 12 gives the corregir text, "(12)", then the name.
	 */
	public void enviarFeedback(View v){
		
		Intent it = new Intent(Intent.ACTION_SEND);
		String [] tos = {getString(R.string.emailAddress)};
        it.putExtra(Intent.EXTRA_EMAIL, tos);
		it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.corregir) + "(" + estacion.id + ")" + estacion.name);
        it.setType("text/plain");
		
        this.startActivity(it);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		
		// Zoom level 15 centres a street-scale view on the station, and the marker is titled with
		// the station name.
		LatLng pos = new LatLng(estacion.lat, estacion.lng);
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, 15));
		map.addMarker((new MarkerOptions()).position(pos)
				.title(estacion.name));
		
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up item closes this screen, and the call still falls through to super, whose
        // result is returned.
        switch (item.getItemId()){
            case android.R.id.home:
                this.finish();
                break;

        }

        return super.onOptionsItemSelected(item);
    }
}
