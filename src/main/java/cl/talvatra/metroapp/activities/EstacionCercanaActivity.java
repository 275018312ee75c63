/*
 * Finds the metro station nearest to the device and shows it on a Google map, with its name and
 * line in a bottom panel. startSearching registers network and GPS listeners, opens a progress
 * dialog and arms a 20-second timer. Every fix goes through setNewLocation, which stops that
 * timer, redraws the two markers and fills the panel from the station and line databases. If no
 * fix arrives in time, NoEncontroTimer replaces the dialog with new waiting messages. Cancelling a
 * dialog shows a notice whose dismissal closes the screen. The listeners are removed in onPause
 * and registered again in onResume.
 */
package cl.talvatra.metroapp.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cl.talvatra.metroapp.MetroAppApplication;
import cl.talvatra.metroapp.R;
import cl.talvatra.metroapp.db.EstacionesDbAccess;
import cl.talvatra.metroapp.db.LineaDbAccess;
import cl.talvatra.metroapp.model.Estacion;
import cl.talvatra.metroapp.utils.DialogMaker;
import cl.talvatra.metroapp.utils.Utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class EstacionCercanaActivity extends AppCompatActivity implements OnMapReadyCallback {

	/**
	 * Request code that onRequestPermissionsResult matches before it restarts the search.
	 */
	private final static int REQUEST_PERMISSION_LOCATION = 1;
	public final static int ESTACION_PIN = 0;
	public final static int ME_PIN = 1;

	private ListenerLocationMetro listenerLocationNetwork;
	private ListenerLocationMetro listenerLocationGps;
	private LocationManager locationManager;
	/**
	 * Written by startSearching from the providers' enabled state; both start false on each call.
	 */
	private boolean gps_enabled, network_enabled;
	/**
	 * Progress dialog, replaced by each createSearchDialog call; setNewLocation dismisses it and
	 * uses whether it is showing to tell the first fix from later ones.
	 */
	private Dialog pdialog;
	protected Dialog dialogCancelada;
	/**
	 * Set on every fix; masInfoEstacion reads its id, so it stays null until the first fix reaches
	 * setNewLocation.
	 */
	private Estacion estacion_cercana;
	/* Google map */
	private GoogleMap map;
	/** A fix that arrived before the map was ready; onMapReady shows it. */
	private Location ubicacion_pendiente;

	/**
	 * Counts timeouts: 1 until the first one fires, then 2, which stops further rescheduling.
	 */
	private short  intento = 1;
    
	public boolean notUserAction;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtain the shared Tracker instance.
		Tracker t = ((MetroAppApplication) getApplication()).getTracker(MetroAppApplication.TrackerName.APP_TRACKER);
		// set screen name
		t.setScreenName(getClass().getSimpleName());
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		setContentView(R.layout.estacion_cercana);

		// add back arrow to toolbar
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			actionbar.setHomeButtonEnabled(true);
			actionbar.setDisplayShowHomeEnabled(true);
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setTitle(R.string.estacion_mas_cercana);
		}

		// Must be set before startSearching, which queries and registers against it.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		checkConnection();
		setupMap();

		// The search can start before the map is ready; setNewLocation keeps any early fix until
		// onMapReady.
		startSearching();
		MapFragment mapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.estacion_cercana_map);
		mapFragment.getMapAsync(this);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Searching starts again only once the permission is granted; a denial is not asked again.
		if (requestCode == REQUEST_PERMISSION_LOCATION && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startSearching();
		}
	}

	/**
	 * Each call shows a new progress dialog whose cancel stops the timeout and leads to closing
	 * the screen.
	 */
	private void createSearchDialog(String message) {

			pdialog = DialogMaker.getProgressDialog(this, message, getString(R.string.por_favor_espere));

		// Cancelling ends the search: the timer is stopped so no later timeout reopens a dialog.
		pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				
				if(timer != null){
					timer.cancel();
					timer = null;
				}

				dialogCancelada = DialogMaker.getAlertDialog(EstacionCercanaActivity.this, getString(R.string.atencion),
						getString(R.string.busqueda_cancelada));
				
				dialogCancelada.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
                        // Closing the screen only after the notice is dismissed lets the user read
                        // it first.
                        finish();
					}
				});
				dialogCancelada.show();
			}
		});
		pdialog.show();
	}

	private void setupMap() {
		
		/* Mapa */
		MapFragment mapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.estacion_cercana_map);
		mapFragment.getMapAsync(this);
		
	}

	/**
	 * Only warns with a toast; the search continues without a connection, since location and the
	 * station data do not depend on it.
	 */
	private void checkConnection() {
		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		
		boolean networkOk = ni != null && ni.isConnectedOrConnecting();
		
		if(!networkOk) {
			Toast.makeText(this, getString(R.string.no_existe_conexion_para_mapa), Toast.LENGTH_LONG).show();
		}		
	}

	@Override
	protected void onPause() {
		// Stops fixes while the screen is hidden; onResume registers the same listeners again.
		removeLocationUpdates();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers again the listeners that onPause removed.
		if(listenerLocationNetwork != null)
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20000, 30, listenerLocationNetwork);
		if(listenerLocationGps != null)
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 20000, 30, listenerLocationGps);
	}

	/**
	 * Returns true only when at least one provider is enabled, the permission is held and the
	 * dialog and timer are running. Network is registered before GPS, so a missing permission
	 * returns before either listener is created.
	 */
	private boolean startSearching() {

		gps_enabled=false;
		network_enabled=false;

		try{
			gps_enabled=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		try{
			network_enabled=locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}catch(Exception ex){
			ex.printStackTrace();
		}

		// With both providers off no dialog or timer starts, so the screen shows just the map.
		if(!gps_enabled && !network_enabled){
			return false;
		}else{
			if (network_enabled) {

				// Searching continues if either fine or coarse location is granted, but only fine
				// location is requested. Returning here skips the dialog and timer until the
				// permission result arrives. A listener is kept only once it is registered.
				if (Build.VERSION.SDK_INT >= 23 &&
						checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
						checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION);
					return false;
				}
				listenerLocationNetwork = new ListenerLocationMetro();
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20000, 30, listenerLocationNetwork);
			}

			if(gps_enabled){
				if (Build.VERSION.SDK_INT >= 23 &&
						checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
						checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION);
					return false;
				}
				listenerLocationGps = new ListenerLocationMetro();
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 20000, 30, listenerLocationGps);
			}


			
			/* Mostramos cuadros de búsqueda */
			
			createSearchDialog(getString(R.string.buscando_ubicacion));
			// First timeout: 20 000 ms, the same interval used for location updates; the minimum
			// distance between them is 30 m.
			timer = new Timer();
	        timer.schedule(new NoEncontroTimer(), 20000);
			return true;
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// A fix stored while the map was loading is drawn now and cleared so it is not drawn
		// twice.
		this.map = map;
		if (ubicacion_pendiente != null) {
			setNewLocation(ubicacion_pendiente);
			ubicacion_pendiente = null;
		}
	}

	@Override
	protected void onDestroy() {
		// A pending not-found timeout must not show its dialog on a closed screen.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		// Listeners are removed again here in case the screen is destroyed without a matching
		// onPause.
		if(listenerLocationNetwork != null) {
			locationManager.removeUpdates(listenerLocationNetwork);
		}
		if(listenerLocationGps != null)
			locationManager.removeUpdates(listenerLocationGps);
		super.onDestroy();
	}

	/**
	 * Null means no timeout is pending; a fix, a cancel or onDestroy sets it to null, and
	 * NoEncontroTimer checks it before acting.
	 */
	Timer timer;


	/**
	 * Both providers share this class; every fix goes to setNewLocation and provider state changes
	 * are ignored.
	 */
	public class ListenerLocationMetro implements LocationListener {
		  public void onLocationChanged(Location location) {

			  setNewLocation(location);
		  }
		  
		  public void onProviderEnabled(String provider) {}

		  public void onProviderDisabled(String provider) {}
		  
		  public void onStatusChanged(String provider, int status, Bundle extras){}
	
	}

	/**
	 * Abre EstacionInfoActivity con la estacion mas cercana
	 * @param v
     */
	public void masInfoEstacion(View v){
		// Opens the station's detail screen by its id, passed under the "estacion_id" key.
		Intent intent = new Intent(getApplicationContext(), EstacionInfoActivity.class);
		intent.putExtra("estacion_id", this.estacion_cercana.id);
		startActivity(intent);
	}
	
	private void removeLocationUpdates() {
		if(listenerLocationNetwork != null)
			locationManager.removeUpdates(listenerLocationNetwork);
		
		if(listenerLocationGps != null)
			locationManager.removeUpdates(listenerLocationGps);
	}

    /**
     * Runs on each fix from either provider; the user marker, the station marker and the panel are
     * all rebuilt from this one location.
     */
    public void setNewLocation(Location new_location){

		// Only the latest early fix is kept; an older pending one is overwritten.
		if (map == null) {
			ubicacion_pendiente = new_location;
			return;
		}
		// A fix ends the wait, so no timeout dialog follows it.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		LatLng myPosition = new LatLng(new_location.getLatitude(), new_location.getLongitude());

		/* Limpiamos los puntos ya definidos en el mapa */

		map.clear();

		/* Marcamos la nueva posicion */
		map.addMarker(new MarkerOptions().position(myPosition).title("You"));


		 /*Obtenemos la estacion mas cercana*/

		 estacion_cercana = getEstacionMasCercana(new_location);

		 /* Se asignan nombre y linea a la barra inferior*/
		 TextView tv_nombre = (TextView) findViewById(R.id.tvEstacionCercanaNombre);
		 // Line text reads the word for line, the numeric line id, then the name looked up for
		 // that id, for example "Línea 1 " followed by the line's name.
		 tv_nombre.setText(estacion_cercana.name);

		 TextView tv_linea = (TextView) findViewById(R.id.tvEstacionCercanaLinea);

		 LineaDbAccess lDb = new LineaDbAccess(this);
		 tv_linea.setText(getString(R.string.linea) + " " + estacion_cercana.linea_id + " " + lDb.getNameById(estacion_cercana.linea_id));

		 LatLng latLng = new LatLng(estacion_cercana.lat, estacion_cercana.lng);
		 MarkerOptions markerOptions = new MarkerOptions();
		 markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
		 markerOptions.position(latLng);
		 markerOptions.title(estacion_cercana.name);
		 map.addMarker(markerOptions);
		
	 	/* Se calcula la distancia a la estacion mas cercana */
		float[] results = new float[3];
		// results[0] receives the distance in metres between the user and the station.
		Location.distanceBetween(new_location.getLatitude(), new_location.getLongitude(), estacion_cercana.lat, estacion_cercana.lng, results);

		float extraShort = results[0] / 10000000;
		Utils.roundToDecimals(extraShort, 2);

		// The dialog is showing only until the first fix, so only that fix moves the camera and
		// slides the panel in; later fixes redraw the markers in place.
		if(pdialog.isShowing()) {
			setMapPosition(new_location, estacion_cercana);
			animate();
		}
		pdialog.dismiss();
    }
     
    /**
     * Slides the info panel up from below the screen edge into its resting place.
     */
    private void animate(){
 	   
    	 LinearLayout ll_info = (LinearLayout) findViewById(R.id.linearLayoutEstacionCercanaInfoEstacion);
   	   
   	    ll_info.setVisibility(View.INVISIBLE); 
   	 
	   	 // The start offset equals the panel's height, so it begins fully below its final
	   	 // position.
	   	 Animation mover = new TranslateAnimation( 
            0.0f, 0.0f, 
            ll_info.getHeight(),0.0f); 
	   	 
	   	 mover.setDuration(700);
	   	 mover.setFillAfter(true);
	   	 // The panel stays invisible for 200 ms and becomes visible when the motion starts, so it
	   	 // never flashes at its final place.
	   	 mover.setStartOffset(200);
	   	 
	   	 mover.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
				 LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayoutEstacionCercanaInfoEstacion);
				
				 ll.setVisibility(View.VISIBLE); 
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
	   	 
	   	ll_info.setAnimation(mover); 
    }

    /**
     * Linear scan over every station for the shortest straight-line distance in metres from the
     * fix.
     */
    private Estacion getEstacionMasCercana(Location new_location) {
    
    	// 100 000 000 m is above any distance on Earth (about 20 000 000 m at most), so the first
    	// station always replaces it.
    	float dist = 100000000;
    	
    	EstacionesDbAccess eDB = new EstacionesDbAccess(this);
    	
    	ArrayList<Estacion> estaciones = eDB.getEstaciones();
    	// Expects at least one station; get(0) throws on an empty list.
    	Estacion close_estacion = estaciones.get(0);
    	 
    	for(Estacion estacion : estaciones) {
    		
    		Location e_location = new Location("");
    		e_location.setLatitude(estacion.lat);
    		e_location.setLongitude(estacion.lng);
    	
    		float new_dist = new_location.distanceTo(e_location);
    		
    		// Strict comparison: on equal distances the station listed earlier is kept.
    		if(new_dist < dist) {
    			
    			dist = new_dist;
    			close_estacion = estacion;
    		}
    	}
    	
    	return close_estacion;
    }


	/**
	 * Centres the camera midway between user and station. Example: user at -33.44, -70.65 and
	 * station at -33.46, -70.61 give a centre of -33.45, -70.63.
	 */
	private void setMapPosition(Location loc, Estacion e) {

		double max_lat;
		double min_lat;

		double max_lng;
		double min_lng;

		if(e.lat > loc.getLatitude()) {
			max_lat = e.lat;
			min_lat = loc.getLatitude();
		} else {
			max_lat = loc.getLatitude();
			min_lat = e.lat;
		}

		if(e.lng > loc.getLongitude()) {
			max_lng = e.lng;
			min_lng = loc.getLongitude();
		} else {
			max_lng = loc.getLongitude();
			min_lng = e.lng;
		}

		// Zoom is fixed at 15, whatever the distance, so a far station may fall outside the view.
		map.animateCamera(CameraUpdateFactory
				.newLatLngZoom(new LatLng( ((max_lat + min_lat) / 2), ((max_lng + min_lng) / 2) ), 15));
    }


    /**
     * Runs on the Timer's own thread when no fix has arrived in time; the dialog work is posted to
     * the UI thread.
     */
    private class NoEncontroTimer extends TimerTask {
        public void run() {        
        	
        	if(pdialog != null && pdialog.isShowing()) {
        		pdialog.dismiss();
        	}
        	
        	runOnUiThread(new Runnable(){

				@Override
				public void run() {
					// A fix, a cancel or the screen's end stopped the search after this was posted.
					if(timer == null)
						return;
					// First timeout: new message, another 20 s wait, intento becomes 2. Second
					// timeout: last message, no further timer, so the dialog stays until a fix or
					// a cancel.
					if(intento == 1){
						createSearchDialog("Esto no debería tardar tanto...");
				        timer.schedule(new NoEncontroTimer(), 20000);
				        intento++;
					}
					else if(intento == 2)
						createSearchDialog("Sip, ya hemos esperado mucho...");
				}
        		
        	});
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    switch (item.getItemId()) {
	        // The toolbar's back arrow closes this screen.
	        case android.R.id.home:
	          finish();
	          break;
	      }

	    return super.onOptionsItemSelected(item);
	}
}
