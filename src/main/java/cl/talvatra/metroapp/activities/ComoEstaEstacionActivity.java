/*
 * Lets the user pick a metro line and then one of its stations, both filled from the local
 * database, and opens FotosEstacionActivity for that station. Choosing a line rebuilds the station
 * spinner, and goToFotosEstacion reads that spinner's selection. While the activity is resumed,
 * GetLastFotoTask polls the photo service every 3 seconds and shows the newest photo with its date
 * and station name. onPause cancels that task. A screen view is sent to analytics in onCreate, and
 * an ad is requested on every resume.
 */
package cl.talvatra.metroapp.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cl.talvatra.metroapp.MetroAppApplication;
import cl.talvatra.metroapp.R;
import cl.talvatra.metroapp.db.EstacionesDbAccess;
import cl.talvatra.metroapp.db.LineaDbAccess;
import cl.talvatra.metroapp.model.Estacion;
import cl.talvatra.metroapp.model.Linea;
import cl.talvatra.metroapp.utils.Utils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComoEstaEstacionActivity extends AppCompatActivity {

    /**
     * This holds the running poller so onPause can cancel it. onResume creates a new one each
     * time.
     */
    private GetLastFotoTask getLastFotoAsync;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MetroAppApplication application = (MetroAppApplication) getApplication();
        Tracker t = application.getTracker(MetroAppApplication.TrackerName.APP_TRACKER);
        t.setScreenName(this.getClass().getSimpleName());
        t.send(new HitBuilders.AppViewBuilder().build());

        setContentView(R.layout.como_esta_estacion_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.como_esta_estacion);
        //necesito cargar la info necesaria aka: lineas <-> estaciones.
        LineaDbAccess lDb = new LineaDbAccess(this);
        ArrayList<Linea> lineas = lDb.getLineas();

        Spinner lineasSpinner = (Spinner) findViewById(R.id.spinnerComoEstacionLinea);
        // Creating adapter for spinner
        ArrayAdapter<Linea> lineasSpinnerAdapter = new ArrayAdapter<>(this, R.layout.row_generic_textview, lineas);
        lineasSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lineasSpinner.setAdapter(lineasSpinnerAdapter);

        // A Spinner calls its listener for the first item once it is laid out, so the station
        // spinner is filled for the first line without any user action.
        lineasSpinner.setOnItemSelectedListener(new ListenerChangeLineaSpinner());


    }

    public void goToFotosEstacion(View view) {
        Spinner estacionesSpinner = (Spinner) findViewById(R.id.spinnerComoEstacionEstacion);

        // The selection comes from the station spinner that ListenerChangeLineaSpinner fills. Its
        // id is passed to FotosEstacionActivity as the extra "estacion_id".
        Estacion e_selected = (Estacion) estacionesSpinner.getSelectedItem();
        Intent i = new Intent(getApplicationContext(), FotosEstacionActivity.class);
        i.putExtra("estacion_id", e_selected.id);
        startActivity(i);
    }


    @Override
    protected void onResume() {
        ImageView iv = (ImageView) findViewById(R.id.imageViewRowFotosLoop);
        TextView tv_estacion = (TextView) findViewById(R.id.textViewFotosLoopEstacion);
        TextView tv_fecha = (TextView) findViewById(R.id.textViewFotosLoopFecha);
        // The task keeps the views looked up here and writes each new photo into them.
        getLastFotoAsync = new GetLastFotoTask(iv, tv_estacion, tv_fecha, this);
        // The "" argument is not read by doInBackground.
        getLastFotoAsync.execute("");

        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (getLastFotoAsync != null) {
            // cancel(true) interrupts the worker thread. If the thread is sleeping, the
            // InterruptedException makes it return. Otherwise the isCancelled check after its next
            // sleep ends the loop. Setting the field to null prevents a second cancel.
            getLastFotoAsync.cancel(true);
            getLastFotoAsync = null;
        }
        super.onPause();
    }

    /**
     * Progress values are of mixed types: a Bitmap followed by two Strings. That is why the
     * progress type is Object.
     */
    private class GetLastFotoTask extends AsyncTask<String, Object, Void> {
        private ImageView bmImage;
        private TextView tv_estacion;
        private TextView tv_fecha;
        ComoEstaEstacionActivity act;

        public GetLastFotoTask(ImageView bmImage, TextView tv_estacion, TextView tv_fecha, ComoEstaEstacionActivity act) {
            this.bmImage = bmImage;
            this.tv_estacion = tv_estacion;
            this.tv_fecha = tv_fecha;
            this.act = act;
        }

        protected Void doInBackground(String... params) {
            // The loop runs until the task is cancelled or interrupted, so the first photo appears
            // only about 3 seconds after resume.
            while (true) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return null;
                }
                //asegurarse de que si ya se se cancelo, no correr mas esto
                if (isCancelled()) {
                    break;
                }
                // The photo service lists the newest photo of any station first.
                try {
                    // A network or parse error is only logged, and the next round tries again, so
                    // a failing service leaves the previous photo on screen.
                    JSONArray fotos = new JSONArray(Utils.http(MetroAppActivity.METROAPP_URL + "fotos.php", null, null));
                    // An empty array publishes nothing, and the views keep whatever they last
                    // showed.
                    if (fotos.length() > 0) {
                        JSONObject ultima = fotos.getJSONObject(0);
                        InputStream in = new URL(ultima.getString("url")).openStream();
                        // BitmapFactory.decodeStream returns null for data it cannot decode. The
                        // null is still published and clears the image.
                        Bitmap foto = BitmapFactory.decodeStream(in);
                        in.close();
                        // The station name comes from the local database by the photo's
                        // "estacion_id". The values are published in the order onProgressUpdate
                        // reads them: bitmap, date, name.
                        Estacion estacion = new EstacionesDbAccess(act).getEstacionById(ultima.getInt("estacion_id"));
                        publishProgress(foto, ultima.getString("fecha"), estacion.name);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
            //termino de trabajar
            return null;
        }

        /**
         * This runs on the UI thread. Index 1 is the date and index 2 the station name, matching
         * the publishProgress call.
         */
        protected void onProgressUpdate(Object[] values) {
            bmImage.setImageBitmap((Bitmap) values[0]);
            tv_fecha.setText((String) values[1]);
            tv_estacion.setText((String) values[2]);

            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {


            super.onCancelled();
        }
    }


    /**
     * Each selection rebuilds the station spinner's adapter from the database for the chosen line.
     */
    private class ListenerChangeLineaSpinner implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
            String linea_id = ((Linea) adapter.getItemAtPosition(position)).id;
            //crear el adapter
            //tengo el id de la linea
            //necesito las estaciones
            EstacionesDbAccess eDb = new EstacionesDbAccess(ComoEstaEstacionActivity.this);
            ArrayList<Estacion> estacionesByLinea = eDb.getEstacionesByLinea(linea_id);

            Spinner estacionesSpinner = (Spinner) findViewById(R.id.spinnerComoEstacionEstacion);
            ArrayAdapter<Estacion> estacionesSpinnerAdapter = new ArrayAdapter<>(ComoEstaEstacionActivity.this, R.layout.row_generic_textview, estacionesByLinea);
            estacionesSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Replacing the adapter swaps the whole station list, so the station spinner shows
            // only the new line's stations.
            estacionesSpinner.setAdapter(estacionesSpinnerAdapter);

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }

    }

}
