/*
 * Main menu screen. On create it opens the database and either fills it fresh or, when the stored
 * version code is older than the installed one, deletes it and refills it while carrying saved
 * cards across. A LoadDatosAsync task does the filling and reports back through updateProgress and
 * endLoadDataBase. The adapter and the click listener both read itemsMenu by list position, and
 * each entry's numero picks its icon and the screen it opens. actRunning is true between resume
 * and pause; a changelog or error dialog raised while paused is parked in dialog and shown on the
 * next onResume.
 */
package cl.talvatra.metroapp.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cl.talvatra.metroapp.MetroAppApplication;
import cl.talvatra.metroapp.R;
import cl.talvatra.metroapp.async.LoadDatosAsync;
import cl.talvatra.metroapp.db.DatabaseHelper;
import cl.talvatra.metroapp.db.ParametrosDbAccess;
import cl.talvatra.metroapp.db.TarjetaDbAccess;
import cl.talvatra.metroapp.model.ItemMenu;
import cl.talvatra.metroapp.model.Tarjeta;
import cl.talvatra.metroapp.utils.DialogMaker;
import cl.talvatra.metroapp.utils.DialogProgressBarCustom;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nhaarman.listviewanimations.appearance.simple.SwingLeftInAnimationAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MetroAppActivity extends AppCompatActivity {

	public static final String METROAPP_URL = "http://www.appmaker.example/apps/metroapp/";
    /**
     * Request code for the location settings screen; onActivityResult opens the nearest-station
     * screen for it whatever the result code.
     */
    private static final int REQUEST_GPS = 0;
	/**
	 * Set only when an existing database is rebuilt for a newer app version; endLoadDataBase then
	 * shows the changelog and reinserts the saved cards.
	 */
	private boolean actualizando = false;
	/**
	 * Shared analytics tracker set in onCreate; the event senders still check it for null before
	 * use.
	 */
	private Tracker t;

	/**
	 * Se utiliza para saber si el activity está corriendo.
	 * Si está corriendo podemos mostrar algunos diálogos
	 */
	private boolean actRunning;

	/**
	 * Filled once by loadMenu before the adapter is created, so a list position indexes the same
	 * entry in getView and onItemClick.
	 */
	public ArrayList<ItemMenu> itemsMenu = new ArrayList<ItemMenu>();
    /**
     * Assigned only in createDatos, so it stays null on a start that needs no data load.
     */
    private DialogProgressBarCustom dialogLoadDatos;
    /**
     * Cards read just before a rebuild; set only on the actualizando path and read back in
     * endLoadDataBase.
     */
    private ArrayList<Tarjeta> tarjetas;
    /**
     * Holds the latest changelog or error dialog so onResume can show it if it was raised while
     * paused.
     */
    private Dialog dialog;
	/**
	 * Set when a dialog could not be shown because the activity was paused; cleared once onResume
	 * shows it.
	 */
	private boolean mustShowDialog = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtain the shared Tracker instance.
		MetroAppApplication application = (MetroAppApplication) getApplication();
		// The screen name must be set before the view hit is sent so the hit carries this class's
		// simple name.
		t = application.getTracker(MetroAppApplication.TrackerName.APP_TRACKER);
		t.setScreenName(getClass().getSimpleName());
		t.send(new HitBuilders.AppViewBuilder().build());

		actRunning = true;

		// Must run before the adapter is built, because getCount and getView read itemsMenu.
		loadMenu();
		setContentView(R.layout.main);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
        
        // Generacion listView de menu principal
		ListView lv = (ListView)findViewById(R.id.listViewMainMenu);
		ListAdapterMainMenu adapter = new ListAdapterMainMenu();
		// The animation wrapper is what the list receives; setAbsListView gives it the list it
		// animates.
		SwingLeftInAnimationAdapter animAdapter = new SwingLeftInAnimationAdapter(adapter);
		animAdapter.setAbsListView(lv);
		lv.setAdapter(animAdapter);
		
		lv.setOnItemClickListener(new OnItemClickMainMenu());  

        //Si no existe DB, creo una nueva
		if (!DatabaseHelper.existDataBase(this)){
            // Fresh install: open, then createDatos stores the version code and starts the
            // background fill.
            loadDataBase();
            createDatos();
        } else {
            loadDataBase();

            //Si ya existe db actualizo si viene nueva version
            ParametrosDbAccess pdb = new ParametrosDbAccess(this);
            // May be null when the parameter is missing; parseInt then throws and version stays 0.
            String versionDB = pdb.getParametroByID("versionCode");
            int version = 0;
            try{
                // For example "12" gives 12; a null or non-numeric value leaves version at 0.
                version = Integer.parseInt(versionDB);
            } catch (Exception e){
                e.printStackTrace();
            }

            // Stays -1 if the package lookup fails, so version < versionCode is false and only a
            // missing stored value forces a rebuild.
            int versionCode = -1;
            try {
                versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Example: stored "12" with installed code 13 rebuilds; stored "13" with code 13 keeps
            // the database.
            if (versionDB == null || version < versionCode) {

                actualizando= true;
                //Si actualizando, obtenemos tarjetas antes de borrar DB
                TarjetaDbAccess tDb = new TarjetaDbAccess(this);
                // Cards are read before the file is deleted and reinserted once the reload ends,
                // even when it fails. They are the only rows carried across a rebuild.
                tarjetas = tDb.getAll();
                //Borramos db:
                this.deleteDatabase("metroapp.db");
                // The file was just deleted, so the helper is reopened before createDatos writes
                // into it.
                loadDataBase();
                createDatos();
            }
        }
		
	}


	@Override
	protected void onResume() {

		GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		//Ads
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// A new ad request is made on every resume.
		mAdView.loadAd(adRequest);

		actRunning = true;

		// A deferred dialog is shown at most once; the flag is cleared right after.
		if (mustShowDialog && dialog != null){
			dialog.show();
			mustShowDialog = false;
		}

		super.onResume();
	}

    @Override
    protected void onPause() {
        // From here until the next onResume, dialogs are deferred or skipped instead of shown.
        actRunning = false;
        super.onPause();
    }

    /**
     * Builds the changelog dialog from the changelog string and the versionName, then shows it now
     * or defers it to onResume.
     */
    private void showChangeLog(){
		String version ="0.0";
		try {
			version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String changes = getString(R.string.changelog);

		// Cargamos custom layout para Alert:
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_info, null);

		TextView tv_titulo = (TextView) v.findViewById(R.id.textViewDialogInfoTitulo);
		// Keeps at most four characters of the version name: "1.2.10" gives "ChangeLog v1.2.";
		// Math.min keeps a short name like "0.0" in range.
		tv_titulo.setText("ChangeLog v" + version.substring(0, Math.min(4, version.length())));
		TextView tv_texto = (TextView) v.findViewById(R.id.textViewDialogInfoText);
		tv_texto.setText(changes);
		tv_texto.setPadding(15, 10, 15, 10);
		tv_texto.setGravity(Gravity.LEFT);

		// Stored in the field, not a local, so onResume can show it later.
		this.dialog = new Dialog(this, R.style.CustomDialog);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.dialog.setContentView(v);
		this.dialog.setCanceledOnTouchOutside(true);
		if (actRunning){
			this.dialog.show();
		}else mustShowDialog=true;
	}

    /**
     * Records the installed version code, falling back to 1, and starts the background load that
     * fills the new database.
     */
    private void createDatos(){
        int versionCode = 1;
		try {
			versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        //Guardamos version de la db
		ParametrosDbAccess pdb = new ParametrosDbAccess(this);
		// Written before the load runs, so a later start compares against this value whatever the
		// load's outcome.
		pdb.insertParametro("versionCode", String.valueOf(versionCode));

		//Dialogo de carga de datos
        dialogLoadDatos = DialogMaker.getProgressBarDialog(this,getString(R.string.cargando_datos),
                LoadDatosAsync.NRO_LINEAS + LoadDatosAsync.NRO_ESTACIONES + LoadDatosAsync.NRO_TIEMPO_COMBINACIONES, 0);
        // The progress dialog is skipped when paused; endLoadDataBase dismisses it only if it is
        // showing.
        if (actRunning){
            dialogLoadDatos.show();
        }
		//Nueva tarea de carga en segundo plano.
		LoadDatosAsync loadDatos = new LoadDatosAsync(this);
		// Results come back on this activity through updateProgress during the load and
		// endLoadDataBase at the end.
		loadDatos.execute("");
    }	


	

	/**
	 * Cargamos las opciones del menú
	 */
	private void loadMenu(){
		// The seven fixed entries take positions 0 to 6, which match their numero constants.
		itemsMenu.add(new ItemMenu(MENU_ITEM_PLANO, this.getString(R.string.plano_de_red))); // Plano de Red
		itemsMenu.add(new ItemMenu(MENU_ITEM_ESTACION_CERCANA, this.getString(R.string.estacion_mas_cercana)));	// Estación mas cercana
		itemsMenu.add(new ItemMenu(MENU_ITEM_TARIFAS, this.getString(R.string.tarifas))); // Tarifas
		itemsMenu.add(new ItemMenu(MENU_ITEM_INFO_ESTACIONES, this.getString(R.string.informacion_estaciones))); // Informacion estacion
		itemsMenu.add(new ItemMenu(MENU_ITEM_SALDO, this.getString(R.string.consultar_saldo)));	// Saldo
		itemsMenu.add(new ItemMenu(MENU_ITEM_TIEMPOS, this.getString(R.string.tiempos_desplazamiento)));	// Tiempos
		itemsMenu.add(new ItemMenu(MENU_ITEM_ESTADO_LINEAS, this.getString(R.string.estado_lineas)));	// Estado líneas

        // The optional entry goes last, at position 7, while its numero is 9, so position and
        // numero differ for it.
        boolean availableForMrkt = marketingApp();

        //Marketing vamos al teatro
        if (availableForMrkt) itemsMenu.add(new ItemMenu(MENU_ITEM_VAMOS_AL_TEATRO, this.getString(R.string.menu_promo_text)));
	}

    /**
     * Returns true while the current time is not after a fixed cut-off date parsed as dd/MM/yyyy,
     * which is midnight in the default time zone; a parse failure returns false.
     */
    private boolean marketingApp(){

        boolean marketingAvailable = false;

        //Marketing Until vamos al teatro
        String marketing_until = "20/02/2016";

        //Si fecha actual es menor a la fecha puesta como marketing_until. activamos el marketing del app
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Date strDate;
        try {
            strDate = format.parse(marketing_until);
        } catch (ParseException e) {
            e.printStackTrace();
            return marketingAvailable;
        }
        Date now = new Date();
        // "Not after" includes the exact cut-off instant.
        if (!now.after(strDate)) marketingAvailable = true;

        return marketingAvailable;
    }

	/**
	 * Opens a new helper each call; onDestroy closes the static DatabaseHelper.database handle.
	 */
	void loadDataBase(){
		DatabaseHelper db = new DatabaseHelper(this);
		db.open();	
	}
	 
	
	@Override
	protected void onDestroy() {
		DatabaseHelper.database.close();
		super.onDestroy();
	}	
	
	
	/**
	 * Menú principal con las opciones de Metro App
	 */
	private class ListAdapterMainMenu extends BaseAdapter{

		@Override
		public int getCount() {
			
			// The row count follows itemsMenu, so entries added after creation show only after the
			// list refreshes.
			return itemsMenu.size();
		}

		@Override
		public Object getItem(int position) {
			return itemsMenu.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Cargo el Layout de los datos en una view para mostrarlos en el ListView de las estaciones
			// La view se cargar con datos a través de su referencia id
			View view = getLayoutInflater().inflate(R.layout.row_main_menu, parent, false);
			
			// Cargo nombre del Menu Item en el Layout row_main_menu
			TextView tv = (TextView)view.findViewById(R.id.textViewRowMainMenuItem);
			tv.setText(itemsMenu.get(position).descripcion);
			
			ImageView iv = (ImageView)view.findViewById(R.id.imageViewMenu);
			
			// The icon is chosen by numero, not by position; the optional entry also gets red
			// text.
			switch (itemsMenu.get(position).numero) {
			case MENU_ITEM_PLANO:			iv.setImageResource(R.drawable.ic_menu_map);			break;
			case MENU_ITEM_ESTACION_CERCANA:iv.setImageResource(R.drawable.ic_menu_estacion_cercana);	break;
			case MENU_ITEM_TARIFAS:			iv.setImageResource(R.drawable.ic_menu_tarifas);		break;
			case MENU_ITEM_INFO_ESTACIONES:	iv.setImageResource(R.drawable.ic_menu_info_estaciones);break;
			case MENU_ITEM_SALDO:			iv.setImageResource(R.drawable.ic_menu_saldo);			break;
			case MENU_ITEM_TIEMPOS:			iv.setImageResource(R.drawable.ic_menu_time);			break;
			case MENU_ITEM_ESTADO_LINEAS:	iv.setImageResource(R.drawable.ic_menu_status);			break;
			case MENU_ITEM_COMO_ESTA_ESTACION:	iv.setImageResource(R.drawable.ic_menu_camera);		break;
			case MENU_ITEM_QUIEN_ESTA_EN_EL_CARRO:	iv.setImageResource(R.drawable.ic_menu_chat);	break;
            case MENU_ITEM_VAMOS_AL_TEATRO:
                iv.setImageResource(R.drawable.ic_menu_vamosteatro);
                tv.setTextColor(Color.rgb(227,66,52));
                break;
			}
			
			// Etiqueta de opcion experimental
			if (position==99){
				TextView tvEx = (TextView)view.findViewById(R.id.textViewRowMainMenuItemExperimental);
				tvEx.setVisibility(View.VISIBLE);
			}else{
				TextView tvEx = (TextView)view.findViewById(R.id.textViewRowMainMenuItemExperimental);
				tvEx.setVisibility(View.INVISIBLE);
			}
			
			return view;
		}				
	}
	
	
	private class OnItemClickMainMenu implements OnItemClickListener{

        @Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			
			// The action is chosen by the entry's numero, not by the tapped position.
			int num = itemsMenu.get(pos).numero;
			
			switch (num) {
			case MENU_ITEM_PLANO:
				startActivity(new Intent(getApplicationContext(), PlanoRedActivity.class));							
				break;
			case MENU_ITEM_ESTACION_CERCANA:
                // With GPS on, the screen opens directly; otherwise a yes/no dialog offers
                // location settings, and either button ends on the nearest-station screen, via
                // onActivityResult for yes.
                if (isGPSEnabled()){
                    goToEstacionCercana();
                } else {
                    dialogActivarGPS = DialogMaker.getButtonsAlertDialog(MetroAppActivity.this,getString(R.string.funciona_mejor_con_gps),getString(R.string.atencion),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogActivarGPS.dismiss();
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(intent, REQUEST_GPS);
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogActivarGPS.dismiss();
                                    goToEstacionCercana();
                                }
                            },
                            getString(R.string.si),getString(R.string.no)
                    );
                    // When paused the dialog is not shown, so the tap has no effect.
                    if (actRunning){
                        dialogActivarGPS.show();
                    }
                }
				break;
			case MENU_ITEM_TARIFAS:
				startActivity(new Intent(getApplicationContext(), TarifasActivity.class));
				break;
			case MENU_ITEM_INFO_ESTACIONES:
				startActivity(new Intent(getApplicationContext(), InformacionEstacionesActivity.class));
				break;
			case MENU_ITEM_SALDO:
				startActivity(new Intent(getApplicationContext(), SaldoActivity.class));
				break;
			case MENU_ITEM_TIEMPOS:
				startActivity(new Intent(getApplicationContext(), TiemposActivity.class));
				break;
			case MENU_ITEM_ESTADO_LINEAS:
				startActivity(new Intent(getApplicationContext(), EstadoLineasActivity.class));
				break;
			case MENU_ITEM_COMO_ESTA_ESTACION:
				startActivity(new Intent(getApplicationContext(), ComoEstaEstacionActivity.class));
				break;
			case MENU_ITEM_QUIEN_ESTA_EN_EL_CARRO:
				// Quien esta en el carro
				startActivity(new Intent(getApplicationContext(), QuienEstaCarroActivity.class));
				break;
                case MENU_ITEM_VAMOS_AL_TEATRO:
                    openPlayStore();
                    break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The settings screen's result is not checked; returning from it in any way opens the
		// nearest-station screen.
		if (requestCode==REQUEST_GPS){
			goToEstacionCercana();
		}

	}

	public void goToEstacionCercana(){
		startActivity(new Intent(getApplicationContext(), EstacionCercanaActivity.class));
	}

    /**
     * Logs a marketing event, when a tracker exists, then opens the store listing of a fixed
     * package through a market: URI.
     */
    public void openPlayStore() {
        if (t!=null) t.send(new HitBuilders.EventBuilder()
                .setCategory("Marketing")
                .setAction("Open Play Store")
                .setLabel("Vamos al teatro!")
                .build());
        final String appPackageName = "com.wearenicecorp.vamosalteatro";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id="+appPackageName));
        startActivity(intent);
    }

    public boolean isGPSEnabled(){
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// True only for the GPS provider; other location providers are not considered.
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Each handled item still falls through to the superclass, whose return value is passed
		// on.
		switch (item.getItemId()) {
		
		case R.id.itemMenuMainAcercade:
			startActivity(new Intent(getApplicationContext(), AcercaDeActivity.class));
			break;
		case R.id.item_menu_settings:
			startActivity(new Intent(getApplicationContext(), PreferencesActivity.class));
			
			break;
		// Compartir app
		case R.id.action_menu_share:
			if (t!=null) t.send(new HitBuilders.EventBuilder()
					.setCategory("Interaction")
					.setAction("Share App")
					.build());
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			// The share text carries the store link to this app's own package.
			String shareBody = "Toda la informacion del Metro en esta app! https://play.google.com/store/apps/details?id=cl.talvatra.metroapp";
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "MetroApp para Android");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(sharingIntent, "Share via")); 
			
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called when the background load ends. Dismiss errors are printed and ignored so the result
	 * handling below still runs.
	 */
	public void endLoadDataBase(Integer result){
        try {
            if (dialogLoadDatos != null && dialogLoadDatos.isShowing()) {
                dialogLoadDatos.dismiss();
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        // A failed load gets an error alert, shown now or deferred; a successful rebuild gets the
        // changelog instead.
        if (result == LoadDatosAsync.ERROR){
            dialog = DialogMaker.getAlertDialog(this, getString(R.string.atencion), getString(R.string.error_cargar_datos));
            if (actRunning){
				dialog.show();
			}else mustShowDialog=true;

        } else if (actualizando) {
			showChangeLog();
		}
		// Runs whenever a rebuild happened, whatever the load result, and reinserts each card read
		// before the delete.
		if (actualizando) {
			//Actualizo cada una de las tarjetas guardadas
			for (Tarjeta t:tarjetas){
				TarjetaDbAccess tDB = new TarjetaDbAccess(this);
				tDB.insertNewTarjeta(t);
			}
		}

    }

    /**
     * loading is the phase, LoadDatosAsync.LOAD_LINEAS or LOAD_ESTACIONES. Other values leave the
     * text unchanged. It needs dialogLoadDatos, which is set in createDatos.
     */
    public void updateProgress(Integer value, Integer loading) {
        // value counts steps against the maximum set in createDatos, the sum of lines, stations
        // and transfer times.
        dialogLoadDatos.setProgress(value);
        switch (loading){
            case LoadDatosAsync.LOAD_LINEAS:
                dialogLoadDatos.setProgressText(getString(R.string.cargando_lineas));
                break;
            case LoadDatosAsync.LOAD_ESTACIONES:
                dialogLoadDatos.setProgressText(getString(R.string.cargando_estaciones));
                break;
        }
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_main, menu);
	    return true;
	}

	
	/**
	 * numero values carried by ItemMenu; they select icons and actions and are separate from list
	 * positions.
	 */
	private static final int MENU_ITEM_PLANO = 0;
	private static final int MENU_ITEM_ESTACION_CERCANA = 1;
	private static final int MENU_ITEM_TARIFAS = 2;
	private static final int MENU_ITEM_INFO_ESTACIONES = 3;
	private static final int MENU_ITEM_SALDO = 4;
	private static final int MENU_ITEM_TIEMPOS = 5;
	private static final int MENU_ITEM_ESTADO_LINEAS = 6;
	
	private static final int MENU_ITEM_COMO_ESTA_ESTACION = 7;
	private static final int MENU_ITEM_QUIEN_ESTA_EN_EL_CARRO = 8;

	private final static int MENU_ITEM_VAMOS_AL_TEATRO = 9;

    /**
     * Field rather than local so the anonymous button listeners can dismiss the same dialog.
     */
    public Dialog dialogActivarGPS;

}
