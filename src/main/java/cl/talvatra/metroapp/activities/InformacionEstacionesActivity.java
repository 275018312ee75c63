/*
 * Shows a station-information screen with two routes to a station's detail screen: choose a line
 * and then one of its stations in two linked spinners, or type a name into a search box and tap a
 * match in a list. onCreate logs a screen view, loads the lines into the first spinner and wires
 * the search box and result list. Choosing a line fills the station spinner with that line's
 * stations. Typing replaces the shared estaciones list, which the result adapter and click
 * listener both read by position. Both routes start EstacionInfoActivity with the station id in
 * the "estacion_id" extra.
 */
package cl.talvatra.metroapp.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cl.talvatra.metroapp.MetroAppApplication;
import cl.talvatra.metroapp.R;
import cl.talvatra.metroapp.db.EstacionesDbAccess;
import cl.talvatra.metroapp.db.LineaDbAccess;
import cl.talvatra.metroapp.model.Estacion;
import cl.talvatra.metroapp.model.Linea;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class InformacionEstacionesActivity extends AppCompatActivity {
    private EstacionBusquedaAdapter estacionBusquedaAdapter;
    /**
     * Search results shared by FilterText, which replaces the whole list, and by the result
     * adapter and click listener, which read this field on each call, so they always see the
     * latest list.
     */
    ArrayList<Estacion> estaciones = new ArrayList<Estacion>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen name is set before sending, so the view hit is tagged with this class's
        // simple name.
        Tracker mTracker = ((MetroAppApplication) getApplication()).getTracker(
				MetroAppApplication.TrackerName.APP_TRACKER);
		mTracker.setScreenName(this.getClass().getSimpleName());
		mTracker.send(new HitBuilders.AppViewBuilder().build());
        setContentView(R.layout.informacion_estaciones_layout);

		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.informacion_estaciones);
        }
		
		// Lines are read once per creation; the spinner's ArrayAdapter shows each Linea through
		// its toString.
		final ArrayList<Linea> lineas = new LineaDbAccess(this).getLineas();
		
		/**
		 * Spinner de lineas
		 */
		Spinner lineasSpinner = (Spinner) findViewById(R.id.spinnerInfoEstacionesLinea);
		ArrayAdapter<Linea> lineasSpinnerAdapter = new ArrayAdapter<Linea>(this,R.layout.row_generic_textview,lineas);
		lineasSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		lineasSpinner.setAdapter(lineasSpinnerAdapter);
		// Station spinner starts with no adapter; it is filled only when this listener reports a
		// line selection.
		lineasSpinner.setOnItemSelectedListener(new ListenerChangeLineaSpinner());

		/**
		 * buscador de estaciones
		 */
		EditText et = (EditText) findViewById(R.id.editTextInfoEstacionesBuscar);
		et.addTextChangedListener(new FilterText());
		
		estacionBusquedaAdapter = new EstacionBusquedaAdapter();
		ListView lv = (ListView) findViewById(R.id.listViewInfoEstaciones);
		lv.setAdapter(estacionBusquedaAdapter);
        // Gradient runs transparent, gray, transparent, so each 1-pixel divider fades out at both
        // ends.
        Drawable divide_horario = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,new int[] {0,0xcccccccc,0});
		lv.setDivider(divide_horario);
		lv.setDividerHeight(1);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
				Intent i = new Intent(InformacionEstacionesActivity.this, EstacionInfoActivity.class);
				// pos indexes estaciones as it stands at click time, the same list the adapter
				// drew, so row and station match.
				i.putExtra("estacion_id", estaciones.get(pos).id);
				startActivity(i);
			}
		});
	}
	
	/**
	 * Sends the station currently chosen in the station spinner to the detail screen, using the
	 * same extra key as the list click.
	 */
	public void goToInfoEstacion(View v){		
		/**
		 * button de estacion encontrada
		 */
		Spinner estacionesSpinner = (Spinner) findViewById(R.id.spinnerInfoEstacionesEstacion);
		Estacion e_selected = (Estacion) estacionesSpinner.getSelectedItem();
		Intent i = new Intent(getApplicationContext(), EstacionInfoActivity.class);
		i.putExtra("estacion_id", e_selected.id);
		startActivity(i);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up closes this screen instead of starting a parent activity; the item is still
				// passed on to the superclass.
				finish();
                break;

            default:
                break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Reads estaciones directly rather than holding a copy, so notifyDataSetChanged alone is
	 * enough to show a new result list.
	 */
	private class EstacionBusquedaAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return estaciones.size();
		}

		@Override
		public Object getItem(int position) {
			return estaciones.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click listener relies on position instead.
			return 0;
		}

		@Override
		public View getView(int position, View cView, ViewGroup parent) {
			if(cView == null){
				// A row is inflated only when no recycled view is given; the name is set every
				// time, so reused rows never keep old text.
				cView = getLayoutInflater().inflate(R.layout.row_estacion_busqueda, parent, false);
					
			}
			final TextView tv_nombre = (TextView) cView.findViewById(R.id.textViewRowEstacionBusqueda);
			tv_nombre.setText(estaciones.get(position).name);
			return cView;
		}
		
	}

	/**
	 * Uses separate layouts for the closed spinner and its drop-down, both showing the station
	 * name plus an express badge.
	 */
	private class SpinnerEstacionAdapter extends ArrayAdapter<Estacion>{

		public SpinnerEstacionAdapter(Context context, int textViewResourceId,List<Estacion> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position,View cView,ViewGroup parent){
			if(cView == null){
				cView = getLayoutInflater().inflate(R.layout.spinner_info_estaciones_dropdown,parent,false);
			}
			Estacion e = getItem(position);
            TextView miTextView  = (TextView) cView.findViewById(R.id.textViewSpinnerInfoEstacionesDropDown);
			miTextView.setText(e.name);

            TextView tv_expreso = (TextView) cView.findViewById(R.id.textViewSpinnerInfoEstacionesExpreso);
            // A positive expreso shows the badge with the background matching its constant;
            // otherwise INVISIBLE hides it but keeps its space, so names stay aligned.
            if(e.expreso > 0) {
                tv_expreso.setVisibility(View.VISIBLE);
                if(e.expreso == Estacion.EXPRESO_ROJO)
                    tv_expreso.setBackgroundResource(R.drawable.shape_express_roja);
                if(e.expreso == Estacion.EXPRESO_VERDE)
                    tv_expreso.setBackgroundResource(R.drawable.shape_express_verde);
                if(e.expreso == Estacion.EXPRESO_COMUN)
                    tv_expreso.setBackgroundResource(R.drawable.shape_express_comun_spinner);
            } else {
                tv_expreso.setVisibility(View.INVISIBLE);
            }
			return cView;
		}

		@Override
		public View getView(final int position, View cView, final ViewGroup parent){
			if(cView == null){
				cView = getLayoutInflater().inflate(R.layout.spinner_info_estaciones_view,parent,false);
			}
			Estacion e = getItem(position);
            TextView miTextView  = (TextView) cView.findViewById(R.id.textViewSpinnerInfoEstacionesView);
			miTextView.setText(e.name);

            TextView tv_expreso = (TextView) cView.findViewById(R.id.textViewSpinnerInfoEstacionesExpreso);
            // Same badge rule as the drop-down rows, applied to the spinner's closed view.
            if(e.expreso > 0) {
                tv_expreso.setVisibility(View.VISIBLE);
                if(e.expreso == Estacion.EXPRESO_ROJO)
                    tv_expreso.setBackgroundResource(R.drawable.shape_express_roja);
                if(e.expreso == Estacion.EXPRESO_VERDE)
                    tv_expreso.setBackgroundResource(R.drawable.shape_express_verde);
                if(e.expreso == Estacion.EXPRESO_COMUN)
                    tv_expreso.setBackgroundResource(R.drawable.shape_express_comun_spinner);
            } else {
                tv_expreso.setVisibility(View.INVISIBLE);
            }

			return cView;	
		}
		
	}
	
	private class ListenerChangeLineaSpinner implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> adapter, View view, int pos,long id) {
			// The selected Linea's string id is the key for loading its stations.
			String linea_id = ((Linea)adapter.getItemAtPosition(pos)).id;
			
			EstacionesDbAccess eDb = new EstacionesDbAccess(InformacionEstacionesActivity.this);
			
			ArrayList<Estacion> estacionesByLinea = eDb.getEstacionesByLinea(linea_id);

            // A fresh adapter per line change replaces the station list whole, so the station
            // spinner starts again at its first item.
            SpinnerEstacionAdapter estacionesSpinnerAdapter = new SpinnerEstacionAdapter(InformacionEstacionesActivity.this, R.layout.row_generic_textview,estacionesByLinea);
			/*
			 * Spinner para las estaciones
			 */
			Spinner estacionesSpinner = (Spinner) findViewById(R.id.spinnerInfoEstacionesEstacion);
			estacionesSpinner.setAdapter(estacionesSpinnerAdapter);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {	
		}
		
	}
	
	private class FilterText implements TextWatcher{

		/**
		 * Only onTextChanged does work; the other two callbacks exist because TextWatcher requires
		 * them.
		 */
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Starting from an empty list means short input clears the results: three characters
			// give no rows, while four, such as "abcd", trigger the name query.
			estaciones = new ArrayList<Estacion>();
			if(s.length() > 3){
				EstacionesDbAccess estaciones_db = new EstacionesDbAccess(InformacionEstacionesActivity.this);
				estaciones = estaciones_db.getEstacionesLike(s.toString());
			}
            // Must follow the reassignment, so the list redraws from the new field value,
            // including the empty case.
            estacionBusquedaAdapter.notifyDataSetChanged();
		}
		
	}
	
	
	
}
