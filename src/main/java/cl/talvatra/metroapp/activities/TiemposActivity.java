/*
 * Estimates travel time between two metro stations chosen by line and station for each end.
 * Choosing a line in either line spinner replaces the adapter of the matching station spinner with
 * that line's stations from EstacionesDbAccess. consultarTiempo starts a CountDownTimer that
 * cycles numbers in the TextSwitcher as a waiting animation, and it runs GetTiemposAsync off the
 * UI thread. onPostExecute hands the stored time to reportTiempos, which stops the timer and shows
 * the time in red. The counter and count fields are shared across these steps.
 */
package cl.talvatra.metroapp.activities;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cl.talvatra.metroapp.MetroAppApplication;
import cl.talvatra.metroapp.R;
import cl.talvatra.metroapp.db.EstacionesDbAccess;
import cl.talvatra.metroapp.db.LineaDbAccess;
import cl.talvatra.metroapp.db.TiemposDbAccess;
import cl.talvatra.metroapp.model.Estacion;
import cl.talvatra.metroapp.model.Linea;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class TiemposActivity extends AppCompatActivity {

    /**
     * True between onResume and onPause, false otherwise.
     */
    public boolean isActivityRunnig;

    TextSwitcher textTiempo;

    /**
     * After onCreate both fields point to the same list of lines.
     */
    ArrayList<Linea> lineasDesde, lineasHasta;
    /**
     * These start empty; selecting a line installs a new adapter with its own list rather than
     * filling these.
     */
    ArrayList<Estacion> estacionesDesde = new ArrayList();
    ArrayList<Estacion> estacionesHasta = new ArrayList();

    /**
     * Kept so a new query or reportTiempos can cancel the running animation.
     */
    private CountDownTimer counter;
    /**
     * Last number shown by the animation; it is not reset between queries, so each run continues
     * from where the previous one stopped.
     */
    int count = 10;

    @Override
    protected void onResume() {
        isActivityRunnig = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isActivityRunnig = false;
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A screen view named after this class is sent to the app tracker on every creation,
        // including recreation after a configuration change.
        Tracker t = ((MetroAppApplication) getApplication()).getTracker(
                MetroAppApplication.TrackerName.APP_TRACKER);
        t.setScreenName(getClass().getSimpleName());
        t.send(new HitBuilders.AppViewBuilder().build());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.tiempos_layout);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.tiempos_desplazamiento);
        }

        LineaDbAccess lDb = new LineaDbAccess(this);
        lineasHasta = lineasDesde = lDb.getLineas();

        Spinner spinnerLineasDesde = (Spinner) findViewById(R.id.spinnerTiemposLineaDesde);
        ArrayAdapter<Linea> lineasDesdeSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout, lineasDesde);
        lineasDesdeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLineasDesde.setAdapter(lineasDesdeSpinnerAdapter);

        // Spinner fires onItemSelected for its initial selection once laid out, which is what
        // first fills the station spinners.
        spinnerLineasDesde.setOnItemSelectedListener(new ChangeLineaDesde());

        Spinner spinnerLineasHasta = (Spinner) findViewById(R.id.spinnerTiemposLineaHasta);
        ArrayAdapter<Linea> lineasHastaSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout, lineasDesde);
        lineasHastaSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLineasHasta.setAdapter(lineasHastaSpinnerAdapter);

        spinnerLineasHasta.setOnItemSelectedListener(new ChangeLineaHasta());


        Spinner estacionesDesdeSpinner = (Spinner) findViewById(R.id.spinnerTiemposEstacionDesde);
        ArrayAdapter<Estacion> estacionesDesdeAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout, estacionesDesde);
        estacionesDesdeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        estacionesDesdeSpinner.setAdapter(estacionesDesdeAdapter);

        Spinner estacionesHastaSpinner = (Spinner) findViewById(R.id.spinnerTiemposEstacionHasta);
        ArrayAdapter<Estacion> estacionesHastaAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout, estacionesHasta);
        estacionesHastaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        estacionesHastaSpinner.setAdapter(estacionesHastaAdapter);

        textTiempo = (TextSwitcher) findViewById(R.id.textSwitcherTiempo);
        // TextSwitcher asks the factory for its two children; setText writes to the hidden child
        // and swaps, which is why consultarTiempo colours both children black.
        textTiempo.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView t = new TextView(TiemposActivity.this);
                t.setTextSize(100);
                return t;
            }
        });

        textTiempo.setText("00");
    }

    public void consultarTiempo(View v) {
        Spinner spDesde = (Spinner) findViewById(R.id.spinnerTiemposEstacionDesde);
        Estacion estacion_desde = (Estacion) spDesde.getSelectedItem();

        Spinner spHasta = (Spinner) findViewById(R.id.spinnerTiemposEstacionHasta);
        Estacion estacion_hasta = (Estacion) spHasta.getSelectedItem();

        // Stations are compared by id; choosing the same station at both ends clears the labels
        // and shows a toast without starting a lookup.
        if (estacion_desde.id == estacion_hasta.id) {
            ((TextView) findViewById(R.id.textViewTiemposDesdeEstacion)).setText("-");
            ((TextView) findViewById(R.id.textViewTiemposHastaEstacion)).setText("-");
            Toast.makeText(this, getString(R.string.misma_estacion), Toast.LENGTH_SHORT).show();
        } else {
            ((TextView) findViewById(R.id.textViewTiemposDesdeEstacion)).setText(estacion_desde.name);
            ((TextView) findViewById(R.id.textViewTiemposHastaEstacion)).setText(estacion_hasta.name);

            ((TextView) textTiempo.getChildAt(0)).setTextColor(Color.BLACK);
            ((TextView) textTiempo.getChildAt(1)).setTextColor(Color.BLACK);

            // Gives about 500 ticks at 40 ms each over 20 s. Count steps by 6 (10, 16, ... 94,
            // 100) and wraps back to 10. After 20 s the animation simply stops. A previous tap's
            // animation is stopped first.
            if (counter != null)
                counter.cancel();
            // onTick runs on the UI thread, so it may update textTiempo directly.
            counter = new CountDownTimer(20000, 40) {
                @Override
                public void onTick(long millisUntilFinished) {
                    count = count + 6;
                    // Starting from 10, values run 16, 22, ... 94; the next step gives 100, which
                    // is above 99, so 10 is shown instead and the cycle repeats.
                    if (count > 99)
                        count = 10;
                    textTiempo.setText(String.valueOf(count));
                }

                @Override
                public void onFinish() {

                }
            };
            counter.start();
            // Station ids are passed in from, to order; doInBackground reads them as params[0] and
            // params[1].
            new GetTiemposAsync().execute(estacion_desde.id, estacion_hasta.id);
        }
    }

    /**
     * Runs on the UI thread via onPostExecute and pads single digits to two characters: 7 shows as
     * "07", 12 as "12".
     */
    public void reportTiempos(Integer result) {
        // Stopping the timer first keeps its next tick from overwriting the result.
        counter.cancel();
        if (result < 10) {
            textTiempo.setText("0" + result);
        } else {
            textTiempo.setText(String.valueOf(result));
        }
        ((TextView) textTiempo.getChildAt(textTiempo.getDisplayedChild())).setTextColor(Color.RED);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // There is no break, so after finish() control falls through to default and then to
            // the superclass handler.
            case android.R.id.home:
                // app icon in action bar clicked; close this screen
                finish();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class GetTiemposAsync extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            int tiempo;
            int id_estacion_desde = params[0];
            int id_estacion_hasta = params[1];

            TiemposDbAccess tDB = new TiemposDbAccess(TiemposActivity.this);
            // The smaller id always goes first, so going from 8 to 3 queries the same pair as 3 to
            // 8 and both directions give the same time.
            if (id_estacion_desde > id_estacion_hasta) {
                tiempo = tDB.getTiempo(id_estacion_hasta, id_estacion_desde);
            } else {
                tiempo = tDB.getTiempo(id_estacion_desde, id_estacion_hasta);
            }

            return tiempo;
        }

        @Override
        protected void onPostExecute(Integer result) {
            reportTiempos(result);
            super.onPostExecute(result);
        }
    }

    /**
     * Reloads the destination station spinner whenever a destination line is chosen; a new adapter
     * is built each time, so the previous station selection is lost.
     */
    private class ChangeLineaHasta implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
            Linea linea = (Linea) adapter.getAdapter().getItem(pos);

            EstacionesDbAccess eDb = new EstacionesDbAccess(TiemposActivity.this);

            ArrayList<Estacion> estaciones = eDb.getEstacionesByLinea(linea.id);
            Spinner estacionesSpinner = (Spinner) findViewById(R.id.spinnerTiemposEstacionHasta);
            ArrayAdapter<Estacion> estacionesSpinnerAdapter = new ArrayAdapter<>(TiemposActivity.this, R.layout.spinner_layout, estaciones);
            estacionesSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            estacionesSpinner.setAdapter(estacionesSpinnerAdapter);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Works like ChangeLineaHasta but refills the origin station spinner.
     */
    private class ChangeLineaDesde implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapter, View v, int pos, long id) {
            Linea linea = (Linea) adapter.getAdapter().getItem(pos);

            EstacionesDbAccess eDb = new EstacionesDbAccess(TiemposActivity.this);

            ArrayList<Estacion> estaciones = eDb.getEstacionesByLinea(linea.id);
            Spinner estacionesSpinner = (Spinner) findViewById(R.id.spinnerTiemposEstacionDesde);
            ArrayAdapter<Estacion> estacionesSpinnerAdapter = new ArrayAdapter<>(TiemposActivity.this, R.layout.spinner_layout, estaciones);
            estacionesSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            estacionesSpinner.setAdapter(estacionesSpinnerAdapter);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
