/*
 * Shows the photos of one metro station, lets the user take a new photo, and uploads it or reports
 * photos from other users. onCreate loads the station from the local database and starts a
 * background download of its photo list, which fills the shared fotos list behind the ListView
 * adapter. Taking a photo first needs a stored Google account (login, then pedirCuenta if needed),
 * then opens the camera activity; its result fills a preview panel whose buttons carry the file
 * path and time as tags for subirFoto or descartarFoto. Uploads, reports and image downloads run
 * as AsyncTasks that update fotos and then call notifyDataSetChanged on the adapter.
 */
package cl.talvatra.metroapp.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cl.talvatra.metroapp.MetroAppApplication;
import cl.talvatra.metroapp.R;
import cl.talvatra.metroapp.db.EstacionesDbAccess;
import cl.talvatra.metroapp.model.Estacion;
import cl.talvatra.metroapp.model.FotoEstacion;
import cl.talvatra.metroapp.utils.Utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FotosEstacionActivity extends AppCompatActivity{
	
	private static final String TAG = "cl.talvatra.metroapp";
	/**
	 * Name of the private preferences file that holds the chosen account under the key
	 * "account_photo".
	 */
	protected static final String PREFS_NAME = "MetroAppPrefs";
	
	/**
	 * Loaded in onCreate and then read by the tracker label, the camera extras and each new local
	 * photo, so it must be set before any of those run.
	 */
	private Estacion estacion;
	/**
	 * Analytics tracker taken from the application in onCreate; it is used for screen views and
	 * interaction events.
	 */
	private Tracker t;

	/**
	 * Request code passed to startActivityForResult in openCameraCustom and matched again in
	 * onActivityResult.
	 */
	private static final int	REQUEST_CAMERA_CUSTOM_RESULT = 3;

	/**
	 * Equal to RESULT_OK, so a normal OK from the camera activity counts as a photo taken.
	 */
	public static final int	EXITO_TOMAR_FOTO	= RESULT_OK;
	
	/**
	 * Backing list of the adapter: local photos go in at index 0 and downloaded ones are appended,
	 * and reports remove entries by position.
	 */
	ArrayList<FotoEstacion>fotos = new ArrayList<FotoEstacion>();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		switch(requestCode){
		case REQUEST_CAMERA_CUSTOM_RESULT:
			if(t != null){
				// The raw result code is sent as the event value, so both taken and cancelled
				// photos are counted.
				t.send(new HitBuilders.EventBuilder().setCategory("Interaction").setAction("took photo").setLabel(estacion.name)
				.setValue(resultCode).build());
			}
			// Only a successful result carries the "FOTO_URI" path and "FOTO_TIME" stamp extras
			// that are read below.
			if(resultCode == EXITO_TOMAR_FOTO){
				String path_foto = data.getStringExtra("FOTO_URI");
				String time_foto = data.getStringExtra("FOTO_TIME");
				
				RelativeLayout layout_nueva = (RelativeLayout) this.findViewById(R.id.layoutFotoNueva);
				layout_nueva.setVisibility(View.VISIBLE);
				ImageView im = (ImageView) this.findViewById(R.id.imageViewFotoNueva);
				File imgFile = new File(path_foto);
				
				// If the file is missing the panel is still shown, and the image view keeps
				// whatever bitmap it already had.
				if(imgFile.exists()){
					try {
						Bitmap myBitmap = Utils.getCorrectlyOrientedImage(this, Uri.fromFile(new File(path_foto)));
						im.setImageBitmap(myBitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				Button bt_subir = (Button) this.findViewById(R.id.buttonFotoNuevaSubir);
				Button bt_descartar = (Button) this.findViewById(R.id.buttonFotoNuevaDescartar);
				// The buttons carry the data for later clicks: subirFoto reads both path and time
				// from the button it receives, and descartarFoto reads only the path.
				bt_subir.setTag(R.id.TAG_FOTO_NUEVA_PATH,path_foto);
				bt_subir.setTag(R.id.TAG_FOTO_NUEVA_TIME,time_foto);
				bt_descartar.setTag(R.id.TAG_FOTO_NUEVA_PATH,path_foto);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Starts the upload in the background and at once adds a local entry at the top of the list,
	 * without waiting for the upload's outcome.
	 */
	public void subirFoto(View v){
		t.send(new HitBuilders.EventBuilder().setCategory("Interaction").setAction("Upload photo").build());
		SharedPreferences settings = this.getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		// "default_account_ye" is the fallback when no account has been chosen yet, the same value
		// login checks for.
		String account_photo = settings.getString("account_photo", "default_account_ye");

		FotoEstacion newfoto = new FotoEstacion();
		newfoto.estacion_id = estacion.id;
		// A local entry makes the adapter decode the image from the file path and hide the report
		// link.
		newfoto.isLocal = true;
		newfoto.url = v.getTag(R.id.TAG_FOTO_NUEVA_PATH).toString();
		String fecha_path = v.getTag(R.id.TAG_FOTO_NUEVA_TIME).toString();

		SubirFoto subirFoto = new SubirFoto();
		// The order of parameters is path, station id, raw time stamp, account, which is how
		// SubirFoto reads params[0] to params[3].
		subirFoto.execute(new String[]{newfoto.url, String.valueOf(newfoto.estacion_id), fecha_path, account_photo });
		
		Date fecha = null;
		try {
			// The camera stamp has the form yyyyMMdd_HHmmss and is rewritten into the yyyy-MM-dd
			// HH:mm:ss form that the adapter parses for every row; a stamp ending in _143005
			// becomes a time of 14:30:05.
			fecha = new SimpleDateFormat("yyyyMMdd_HHmmss").parse(fecha_path);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		newfoto.fecha = sdf.format(fecha);
		
		// Index 0 places the new photo above all downloaded ones.
		fotos.add(0,newfoto);
		RelativeLayout layout_nueva = (RelativeLayout) this.findViewById(R.id.layoutFotoNueva);
		layout_nueva.setVisibility(View.GONE);
		ListView lv = (ListView) this.findViewById(R.id.listViewFotosEstacion);
		FotosListAdapter adapter = (FotosListAdapter)lv.getAdapter();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Checks for a stored account before each photo: without one the user is asked to choose one,
	 * and with one the camera opens directly.
	 */
	public void login(){
		//confirmar cuenta
		SharedPreferences settings = this.getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		String account_photo = settings.getString("account_photo", "default_account_ye");
		Log.d(TAG, "account_photo:"+account_photo);
		
		if(account_photo.equals("default_account_ye")){
			pedirCuenta();
		} else {							
			openCameraCustom();
		}
	}
	
	/**
	 * Lists the device accounts whose name looks like an email address and whose type is
	 * "com.google", and offers them in a dialog; choosing one saves it and opens the camera.
	 */
	private void pedirCuenta(){
		Pattern emailPattern = Patterns.EMAIL_ADDRESS; 
		
		Account[] accounts = AccountManager.get(this).getAccounts();
		
		final ArrayList<CharSequence> cuentas = new ArrayList<CharSequence>();
		
		for (Account account : accounts) {
		    if (emailPattern.matcher(account.name).matches()) {
		        String email = account.name;
		        if(account.type.equals("com.google"))
		        	cuentas.add(email);
		    }
		}
		
		// With no matching accounts only a message is shown and the camera is not opened.
		if(cuentas.size() == 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.atencion));                        
			builder.setMessage(R.string.no_existen_cuentas_registradas);
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			builder.setTitle(R.string.elige_tu_cuenta_registrada); 
			builder.setItems(cuentas.toArray(new CharSequence[cuentas.size()]), 
			  new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			    	  AlertDialog alert = (AlertDialog) dialog;
			    	  ListView lv = alert.getListView();
			    	  
			    	  // The position in the dialog list matches the index in cuentas, so this is
			    	  // the chosen email string.
			    	  String select_cuenta = (String) lv.getItemAtPosition(which);
			    		Log.d(TAG, "select_cuenta:"+select_cuenta);
						SharedPreferences settings = FotosEstacionActivity.this.getSharedPreferences(PREFS_NAME,
								MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("account_photo", select_cuenta);
						// commit writes synchronously, so a later login call already finds the
						// saved account.
						editor.commit();		    		
						openCameraCustom();
			      }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}
	
	/**
	 * Deletes the captured file and hides the preview panel; nothing is added to fotos, so the
	 * list is unchanged.
	 */
	public void descartarFoto(View v){
		File file = new File(v.getTag(R.id.TAG_FOTO_NUEVA_PATH).toString());
		file.delete();
		RelativeLayout layout_nueva = (RelativeLayout) this.findViewById(R.id.layoutFotoNueva);
		layout_nueva.setVisibility(View.GONE);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_foto_sacar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        // The take-photo item logs an event and then goes through the account check in login.
	        case R.id.itemMenuFotosSacar:
	    		if(t != null){
	    			t.send(new HitBuilders.EventBuilder().setCategory("Interaction").setAction("take photo").build());				
	    		}
	        	login();
	        	break;
        	default:
        		break;
	        
	    }
	    return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends the station id and name to the camera activity; the result comes back to
	 * onActivityResult under REQUEST_CAMERA_CUSTOM_RESULT.
	 */
	private void openCameraCustom(){
		Intent i = new Intent(getApplicationContext(), CameraCustomActivity.class);
		i.putExtra("ESTACION_ID", estacion.id);
		i.putExtra("ESTACION_NAME", estacion.name);
		startActivityForResult(i,REQUEST_CAMERA_CUSTOM_RESULT);		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Obtain the shared Tracker instance.						
		MetroAppApplication application = (MetroAppApplication) getApplication();
		t = application.getTracker(MetroAppApplication.TrackerName.APP_TRACKER);
	
		t.setScreenName(this.getClass().getSimpleName());
	    t.send(new HitBuilders.AppViewBuilder().build());		
	
	    // The layout must be set before any findViewById call below.
	    setContentView(R.layout.fotos_estaciones_layout);
	    

	    ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		
		// If the extra is missing the id defaults to 0 and is looked up like any other id.
		int estacion_id = getIntent().getIntExtra("estacion_id", 0);
				
		EstacionesDbAccess eDB = new EstacionesDbAccess(this);
		estacion = eDB.getEstacionById(estacion_id);
		actionBar.setTitle(estacion.name);
		
		ListView lv = (ListView) this.findViewById(R.id.listViewFotosEstacion);

		
		// The adapter reads the fotos field directly; while that list is empty, for example before
		// the download ends, the empty view is shown.
		lv.setAdapter(new FotosListAdapter());
		lv.setEmptyView(this.findViewById(R.id.textViewFotosEmpty));


		// The downloaded list reaches the screen through addFotosEstacion once onPostExecute
		// parses it.
		DescargaDatosAsync descargaDatos = new DescargaDatosAsync(this);
		descargaDatos.execute(estacion.id);

	}
        
    /**
     * Binds each FotoEstacion in fotos to a row: local files are decoded on the UI thread, and
     * remote images are fetched again by a new task each time a row is bound.
     */
    private class FotosListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return fotos.size();
		}

		@Override
		public Object getItem(int pos) {
			return fotos.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return fotos.get(pos).id;
		}

		@Override
		public View getView(int pos, View v, ViewGroup arg2) {
			FotoEstacion fe = (FotoEstacion) getItem(pos);
			
			// Rows are recycled, so a reused view may still show the previous photo's image and
			// visibility until the new image is set.
			if (v == null) {
	            v = getLayoutInflater().inflate(R.layout.row_foto_estacion, null);
			}
			
			ImageView iv = (ImageView) v.findViewById(R.id.imageViewRowFotoEstacion);
			// The photo this row shows now; a download for another one that ends later is dropped.
			iv.setTag(fe.url);
			RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.layoutRowFoto);
			
			if(fe.isLocal){
				File imgFile = new File(fe.url);
				
				if(imgFile.exists()){
					try {
						Bitmap myBitmap = Utils.getCorrectlyOrientedImage(FotosEstacionActivity.this, Uri.fromFile(new File(fe.url)));
						iv.setImageBitmap(myBitmap);
						// The row layout is made visible only after a bitmap is set; for remote
						// photos DescargaFotoTask does this.
						rl.setVisibility(View.VISIBLE);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				// A new download starts on every bind; the tag set above lets a late result for a
				// row that was reused be discarded.
				DescargaFotoTask task = new DescargaFotoTask(iv);
				task.execute(fe.url);
			}

			
			Date fecha = null;
			try {
				fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fe.fecha);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// Weekday name, day number and month name in the default locale, replaced by the
			// "today" string when the photo is from today.
			SimpleDateFormat sdf = new SimpleDateFormat ("EEEE dd MMMM");
			String dia_mes = sdf.format(fecha);
			if(esHoy(fe.fecha)){
				dia_mes = getString(R.string.hoy);
			}
			
			sdf = new SimpleDateFormat("HH:mm");
			// Only hours and minutes are shown, so 14:30:05 is displayed as 14:30.
			String hora = sdf.format(fecha);


			TextView tv_fecha = (TextView) v.findViewById(R.id.textViewRowFotoEstacionFecha);
			tv_fecha.setText(dia_mes+"\n"+hora);
			
						
			TextView tv_reportar = (TextView) v.findViewById(R.id.textViewRowFotoReportar);
			// Local photos have no server id yet, so they cannot be reported.
			if (fe.isLocal){
				tv_reportar.setVisibility(View.INVISIBLE);
			} else {
				tv_reportar.setVisibility(View.VISIBLE);
			}
			
			// The position is captured when the row is bound and is later used to remove the entry
			// after a successful report.
			tv_reportar.setOnClickListener(new ReportarClick(fe.id,pos));
			
			
			return v;
		}
		
		/**
		 * Parsing with the yyyy-MM-dd pattern reads just the leading date part of a yyyy-MM-dd
		 * HH:mm:ss string and ignores the time.
		 */
		private boolean esHoy(String fecha_str){
			Date fecha_foto = null;
			try {
				fecha_foto = new SimpleDateFormat("yyyy-MM-dd").parse(fecha_str);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			Date currentDate = new Date();
			
	        // Both dates are cut to midnight in the default time zone, so only the calendar day
	        // counts: a photo from 23:59 on the previous day compared at 00:01 gives different
	        // midnights and returns false.
	        int dateMargin = getZeroTimeDate(currentDate).compareTo(getZeroTimeDate(fecha_foto));				
	        return (dateMargin == 0);			
			
		}
		
		/**
		 * Returns the same day with hour, minute, second and millisecond set to zero in the
		 * default calendar.
		 */
		public Date getZeroTimeDate(Date fecha) {
	        Calendar calendar = Calendar.getInstance();

	        calendar.setTime(fecha);
	        calendar.set(Calendar.HOUR_OF_DAY, 0);
	        calendar.set(Calendar.MINUTE, 0);
	        calendar.set(Calendar.SECOND, 0);
	        calendar.set(Calendar.MILLISECOND, 0);

	        return calendar.getTime();
	    }
    	
    }
    
    /**
     * Sends a report for one photo id and, on success, removes the entry at the list position
     * given to the constructor.
     */
    public class ReportarFotoAsync extends AsyncTask<Integer, Void, Boolean>{

    	private int pos;
    	
    	public ReportarFotoAsync(int pos){
    		this.pos = pos;
    	}
    	
		@Override
		protected Boolean doInBackground(Integer... params) {
			Boolean res = true;
			try {
				// The body is form-encoded, so photo id 42 is sent as "id=42".
				Utils.http(MetroAppActivity.METROAPP_URL + "reportarFoto.php", "application/x-www-form-urlencoded",
						("id=" + params[0]).getBytes("UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
				res = false;
			}
			return res;
		}
		
		@Override
		protected void onPostExecute(Boolean result){	
			if(result){
				// The entry is removed by the position captured when the row was bound, not by
				// photo id.
				fotos.remove(pos);
				
		        ListView lv = (ListView) FotosEstacionActivity.this.findViewById(R.id.listViewFotosEstacion);
		        FotosListAdapter adapter = (FotosListAdapter)lv.getAdapter();
		        adapter.notifyDataSetChanged();
				
		        Toast toast = Toast.makeText(getApplicationContext(), R.string.gracias_por_cuidar_app, Toast.LENGTH_LONG);
		        toast.show();
		        
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), R.string.error_conexion_intenta_denuevo, Toast.LENGTH_LONG);
		        toast.show();
			}
			super.onPostExecute(result);
		}

    }
    
    /**
     * Fetches the station's photo list as a JSON string from fotos.php; the result is "" when the
     * request throws an IOException.
     */
    public class DescargaDatosAsync extends AsyncTask<Integer, Long, String> {
    	
    	private FotosEstacionActivity act;
    	
    	public DescargaDatosAsync(FotosEstacionActivity act){
    		this.act = act;
    	}
        
		@Override
		protected String doInBackground(Integer... params) {
			String res = "";
			try {
				res = Utils.http(MetroAppActivity.METROAPP_URL + "fotos.php?estacion_id=" + params[0], null, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return res;
		}
		
		@Override
		protected void onPostExecute(String result){
	    	try {
				ArrayList<FotoEstacion> fotos_estacion = parseJson(result);
				// A null result means the server sent an empty array, so the empty view's text is
				// changed to the no-photos message.
				if(fotos_estacion == null){
					 TextView tv = (TextView) findViewById(R.id.textViewFotosEmpty);
					 tv.setText(R.string.no_hay_fotos);
				} else {
					act.addFotosEstacion(fotos_estacion);
				}		
	    	} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		private ArrayList<FotoEstacion> parseJson(String res) throws JSONException{
			
			// Each element must have url, fecha, id and report; a single missing key throws and no
			// photo is added.
			JSONArray fotos = new JSONArray(res);
			ArrayList<FotoEstacion> fotos_estacion = new ArrayList<FotoEstacion>(fotos.length());
			
			// An empty array gives null instead of an empty list so onPostExecute can tell it
			// apart.
			if(fotos.length() == 0){
				return null;
			}
        	
			for(int i = 0; i < fotos.length(); i++){
				JSONObject f = fotos.getJSONObject(i);
				FotoEstacion fe = new FotoEstacion();
				fe.url = f.getString("url");
				fe.fecha = f.getString("fecha");
				fe.id = f.getInt("id");
				fe.report = f.getInt("report");
				fotos_estacion.add(fe);
			}
			return fotos_estacion;
		}										
    }
    
    /**
     * Appends after any entries already in the list, so a photo taken before the download ended
     * stays at the top.
     */
    public void addFotosEstacion(ArrayList<FotoEstacion> fotos_estacion){
		fotos.addAll(fotos_estacion);
		ListView lv = (ListView) this.findViewById(R.id.listViewFotosEstacion);
        FotosListAdapter adapter = (FotosListAdapter)lv.getAdapter();
        adapter.notifyDataSetChanged();

    }
    
    private class DescargaFotoTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        String url;

        public DescargaFotoTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

		@Override
		protected Bitmap doInBackground(String... urls) {
            // Kept so onPostExecute can compare it with the ImageView's current tag.
            url = urls[0];
            Bitmap img = null;
            try {
                InputStream in = new URL(url).openStream();
                // decodeStream returns null when the data cannot be decoded, and that null is then
                // set on the view.
                img = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            return img;
        }

        /**
         * result is null when the download or decode failed. The ImageView's parent must be a
         * RelativeLayout for the cast to hold. It starts hidden and is only shown here. Nothing
         * is done once the row shows another photo.
         */
        protected void onPostExecute(Bitmap result) {
            if (!url.equals(bmImage.getTag()))
                return;
            bmImage.setImageBitmap(result);
            RelativeLayout layout = (RelativeLayout) bmImage.getParent();
            layout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Click handler for a row's report link; it asks for confirmation before reporting.
     */
    private class ReportarClick implements View.OnClickListener{
    	
    	private int foto_id;
    	private int pos;
    	
    	public ReportarClick(int foto_id, int pos){
    		this.foto_id = foto_id;
    		this.pos = pos;
    	}
    	
    	
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(FotosEstacionActivity.this);
			builder.setMessage(getString(R.string.report_confirm))
			       .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			       		// Only the yes button starts the report; the no button leaves everything
			       		// as it was.
			       		ReportarFotoAsync repAsync = new ReportarFotoAsync(pos);		
			    		repAsync.execute(foto_id);
			           }
			       })
			       .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   //dejar como estaba
			           }
			       });
			builder.create().show();

		}
    	
    }
    
	/**
	 * Reads the whole photo file into memory and sends it as image/jpeg, with the station id, time
	 * stamp and account in the query string; it returns false on any IOException.
	 */
	private class SubirFoto extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			String s = params[0];
			try {
				File file = new File(s);
				// The array is sized to the file length and readFully fills it exactly, or it
				// throws if the file is shorter.
				byte[] foto = new byte[(int) file.length()];
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				in.readFully(foto);
				in.close();
				// Only the account is URL-encoded; the station id and the digit-and-underscore
				// time stamp are inserted as they are.
				Utils.http(MetroAppActivity.METROAPP_URL + "subirFoto.php?estacion_id=" + params[1]
						+ "&fecha=" + params[2] + "&cuenta=" + URLEncoder.encode(params[3], "UTF-8"), "image/jpeg", foto);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
	}

}

}
