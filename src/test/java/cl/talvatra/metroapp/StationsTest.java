/*
 * Robolectric tests that drive the app from its main menu list into the network map,
 * nearest-station search, fares, station info, travel times and home-screen widget, and check
 * views, dialogs, started intents and the markers kept by each screen's GoogleMap. The helpers
 * cover the repeated steps: menu taps a row and returns the screen it opens, text reads a
 * TextView, select changes a spinner and lets its callbacks run, and fix delivers a location and
 * then advances the main looper. Several tests read ShadowDialog.getLatestDialog, so they depend
 * on the order in which dialogs appear. The two nested shadows are switched on only by the tests
 * whose @Config names them.
 */
package cl.talvatra.metroapp;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import cl.talvatra.metroapp.activities.*;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/** Map, nearest station, fares, station info, travel times, widget. */
public class StationsTest extends MetroAppTestCase {

    /** Android's widget host updates every instance of a provider; Robolectric's drops that call. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up every widget id of the provider and passes them to the id-array overload,
            // so the view that the widget test reads through getViewFor(id) is rebuilt from the
            // new RemoteViews.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** Robolectric's ViewAnimator keeps its own shown child, which TextSwitcher's next view never sees; this is Android's. */
    @Implements(ViewAnimator.class)
    public static class AndroidViewAnimator extends ShadowViewGroup {
    }

    /**
     * Taps menu row `row` (0 map, 1 nearest station, 2 fares, 3 station info, 5 travel times in
     * these tests); the view passed is null because only the position is needed.
     */
    static <T extends Activity> T menu(MetroAppActivity m, int row, Class<T> type) {
        ((ListView) m.findViewById(R.id.listViewMainMenu)).performItemClick(null, row, 0);
        // A null type is for taps that show a dialog before any screen opens, as in gpsOffDialog;
        // otherwise the screen of that type comes from the controller that next returns.
        return type == null ? null : next(m, type).get();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, or NullPointerException if nothing
     * under v has that id.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(Dialog d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    static void select(Activity a, int spinner, int pos) {
        ((Spinner) a.findViewById(spinner)).setSelection(pos);
        // The 100 ms of looper time lets work posted by the selection run; for example, choosing
        // line index 2 refills the station spinner, which then holds 4 entries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    static GoogleMap map(Activity a, int id) {
        // Throws if no MapFragment has this id; getMap hands back the fragment's own GoogleMap,
        // whose markers list the tests read directly.
        return ((MapFragment) a.getFragmentManager().findFragmentById(id)).getMap();
    }

    /** With GPS off, the network provider on and location granted, taps "nearest station": the GPS dialog. */
    static Dialog gpsOffDialog(MetroAppActivity m) {
        // The providers and the permission must be set before the menu tap, because they decide
        // whether the GPS dialog appears at all.
        LocationManager lm = (LocationManager) m.getSystemService(Activity.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(NETWORK_PROVIDER, true);
        app().grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        menu(m, 1, null);
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails the calling test right here if the dialog is not the GPS one, so callers can press
        // its buttons without checking it again.
        assertEquals(m.getString(R.string.funciona_mejor_con_gps), text(d, R.id.textViewDialogInfoText));
        return d;
    }

    static Location location(String provider, double lat, double lng) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Sets both the wall-clock and elapsed-realtime times to now, so the fix carries the
        // current time instead of zero times.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return l;
    }

    static void fix(Activity a, String provider, double lat, double lng) {
        // The simulated fix is passed to whatever listeners the app registered with this
        // LocationManager.
        shadowOf((LocationManager) a.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(location(provider, lat, lng));
        // the app asks for a fix at most every 20 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
    }

    @Test
    public void planoShowsNetworkMap() {
        PlanoRedActivity a = menu(startApp(), 0, PlanoRedActivity.class);
        // The map screen's content root has the ImageView as its first child; its drawable must
        // have been loaded from R.drawable.plano_red.
        ImageView iv = (ImageView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.plano_red, shadowOf(iv.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void nearestStationFromGpsDialogYes() {
        MetroAppActivity m = startApp();
        gpsOffDialog(m).findViewById(R.id.buttonDialogAceptar).performClick();
        // Accepting the dialog opens the system location settings screen.
        Intent settings = shadowOf(m).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Returning RESULT_CANCELED from settings still leads to the nearest-station screen, so
        // the flow goes on whatever the user did in settings.
        shadowOf(m).receiveResult(settings, Activity.RESULT_CANCELED, null);
        EstacionCercanaActivity a = next(m, EstacionCercanaActivity.class).get();
        Dialog search = ShadowDialog.getLatestDialog();
        assertTrue(search.isShowing());
        // A network fix at the Bellas Artes coordinates; the search dialog must stay up until this
        // fix arrives.
        fix(a, NETWORK_PROVIDER, -33.4364, -70.6445);
        assertEquals("Bellas Artes", text(a, R.id.tvEstacionCercanaNombre));
        assertEquals("Linea 5 Plaza de Maipú - Vicente Valdés", text(a, R.id.tvEstacionCercanaLinea));
        GoogleMap map = map(a, R.id.estacion_cercana_map);
        // The user's marker is added first and the station's second, so index 0 carries the fix's
        // own latitude.
        assertEquals(Arrays.asList("You", "Bellas Artes"), Arrays.asList(map.markers.get(0).getTitle(), map.markers.get(1).getTitle()));
        assertEquals(-33.4364, map.markers.get(0).getPosition().latitude, 1e-9);
        assertFalse(search.isShowing());
        // The view argument is not used by the test, so null is passed; the new screen must show
        // the same station.
        a.masInfoEstacion(null);
        assertEquals("Estación Bellas Artes", text(next(a, EstacionInfoActivity.class).get(), R.id.textViewEstacionInfoNombreEstacion));
    }

    @Test
    public void gpsDialogNoThenCancelledSearchClosesScreen() {
        MetroAppActivity m = startApp();
        gpsOffDialog(m).findViewById(R.id.buttonDialogCancelar).performClick();
        EstacionCercanaActivity a = next(m, EstacionCercanaActivity.class).get();
        // Cancels the search dialog the screen opened, and idle then runs the work this queues.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.busqueda_cancelada), text(notice, R.id.textViewDialogInfoText));
        // The screen stays open while the "search cancelled" notice is up and finishes only once
        // the notice is dismissed and the looper has run.
        assertFalse(a.isFinishing());
        notice.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void noFixIn20sGivesTwoRetryDialogs() throws InterruptedException {
        MetroAppActivity m = startApp();
        gpsOffDialog(m).findViewById(R.id.buttonDialogCancelar).performClick();
        next(m, EstacionCercanaActivity.class);
        Dialog first = ShadowDialog.getLatestDialog();
        // Each loop waits for one more retry dialog; the progress text must start with "Esto no"
        // the first time and "Sip, ya" the second.
        for (String retry : new String[] {"Esto no", "Sip, ya"}) {
            // Real sleep rather than looper time: 15 s of the 20 s timeout pass here, and waitFor
            // is given the rest.
            Thread.sleep(15000);
            waitFor(() -> text(ShadowDialog.getLatestDialog(), R.id.textViewDialogProgressText).startsWith(retry));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        // Each retry dialog replaces the one before it, so the first search dialog is no longer
        // showing.
        assertFalse(first.isShowing());
    }

    @Test
    public void nearestStationIsTheClosestAndEachFixReplacesTheMarkers() {
        // GPS on: no dialog, and fixes come from the GPS
        app().grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted before startApp, so no permission request comes up when the
        // screen opens.
        MetroAppActivity m = startApp();
        menu(m, 1, null);
        ActivityController<EstacionCercanaActivity> c = next(m, EstacionCercanaActivity.class);
        EstacionCercanaActivity a = c.get();
        // Baquedano L1 (id 3) and L5 (id 19) lie 50 m apart
        fix(a, GPS_PROVIDER, -33.4371, -70.6345);
        // substring(0, 7) keeps only "Linea N" from the line label, which is enough to tell the
        // two Baquedano stations apart.
        assertEquals("Baquedano Linea 1", text(a, R.id.tvEstacionCercanaNombre) + " " + text(a, R.id.tvEstacionCercanaLinea).substring(0, 7));
        // back from another screen, the fixes go on
        c.pause().resume();
        fix(a, GPS_PROVIDER, -33.4377, -70.6352);
        assertEquals("Baquedano Linea 5", text(a, R.id.tvEstacionCercanaNombre) + " " + text(a, R.id.tvEstacionCercanaLinea).substring(0, 7));
        GoogleMap map = map(a, R.id.estacion_cercana_map);
        // Two markers after two fixes shows that each fix clears the map before adding the user
        // and the station, instead of adding to the old markers.
        assertEquals(2, map.markers.size());
        // Index 1 is the station, so this is Baquedano L5's longitude, not the fix's -70.6352.
        assertEquals(-70.635, map.markers.get(1).getPosition().longitude, 1e-9);
    }

    @Test
    public void deniedLocationIsNotAskedAgain() {
        EstacionCercanaActivity a = menu(startApp(), 1, EstacionCercanaActivity.class);
        // No permission was granted, so opening the screen asks for fine location.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // After a denial the last request is the same object, which means the screen made no new
        // request.
        assertSame(asked, shadowOf(a).getLastRequestedPermission());

        // The permission is granted before the granted result is reported, so any check the screen
        // makes then succeeds.
        app().grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(a.getString(R.string.buscando_ubicacion), text(ShadowDialog.getLatestDialog(), R.id.textViewDialogProgressText));
        fix(a, GPS_PROVIDER, -33.4364, -70.6445);
        assertEquals("Bellas Artes", text(a, R.id.tvEstacionCercanaNombre));
    }

    @Test
    public void noRetryDialogAfterAFixOrOnceTheScreenIsClosed() throws InterruptedException {
        app().grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MetroAppActivity m = startApp();
        // A second nearest-station screen is built and then destroyed at once; its own 20 s
        // timeout must not bring up a retry dialog.
        ActivityController<EstacionCercanaActivity> closed = Robolectric.buildActivity(EstacionCercanaActivity.class,
                new Intent(m, EstacionCercanaActivity.class)).setup();
        EstacionCercanaActivity a = menu(m, 1, EstacionCercanaActivity.class);
        closed.pause().stop().destroy();
        Dialog search = ShadowDialog.getLatestDialog();
        Thread.sleep(21000);
        // the 20 s timeout has handed its retry to the main thread; a fix is handled before it
        a.setNewLocation(location(GPS_PROVIDER, -33.4364, -70.6445));
        // Runs the queued work in order: the fix first, then the retry that the timeout posted,
        // which must then do nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bellas Artes", text(a, R.id.tvEstacionCercanaNombre));
        // The latest dialog is still the first search dialog, so neither screen opened a retry
        // dialog.
        assertSame(search, ShadowDialog.getLatestDialog());
    }

    @Test
    public void tarifasShowsPricesAndPeriodNow() {
        TarifasActivity a = menu(startApp(), 2, TarifasActivity.class);
        assertEquals("Horario punta: $670", text(a, R.id.textViewTarifaPunta));
        assertEquals("Horario valle: $610", text(a, R.id.textViewTarifaValle));
        assertEquals("Horario bajo: $560", text(a, R.id.textViewTarifaBajo));
        // The expected "now" line is built from the same two methods the screen uses at the
        // current time, so the test does not depend on the clock; "error" would mean no period was
        // found.
        String[] now = WidgetMetroProvider.getTarifa(a, WidgetMetroProvider.getTarifaHorario(a, Calendar.getInstance()));
        assertNotEquals("error", now[0]);
        assertEquals("Ahora: " + now[0] + ", " + now[1], text(a, R.id.textViewTarifaActual));
    }

    @Test
    public void farePeriodAtRangeEdgesAndWeekend() {
        MetroAppActivity m = startApp();
        // {day of January 2024 (8 Monday .. 14 Sunday), hour, minute, period: 0 punta, 1 valle, 2 bajo}
        int[][] cases = {{8, 0, 0, 2}, {8, 5, 59, 2}, {8, 6, 0, 2}, {8, 6, 59, 1}, {8, 7, 0, 0}, {8, 8, 59, 0},
            {8, 9, 0, 1}, {10, 17, 59, 1}, {10, 18, 0, 0}, {12, 19, 59, 0}, {12, 20, 0, 1}, {12, 22, 59, 2},
            {12, 23, 59, 2}, {13, 0, 0, 1}, {13, 7, 30, 1}, {14, 18, 30, 1}, {14, 23, 59, 1}};
        for (int[] c : cases) {
            Calendar cal = Calendar.getInstance();
            // This set call leaves the current seconds and milliseconds in place, so each row must
            // hold for its whole minute; the assert message names the failing row.
            cal.set(2024, Calendar.JANUARY, c[0], c[1], c[2]);
            assertEquals(Arrays.toString(c), c[3], WidgetMetroProvider.getTarifaHorario(m, cal));
        }
    }

    @Test
    public void infoEstacionesByLineAndBySearch() {
        InformacionEstacionesActivity a = menu(startApp(), 3, InformacionEstacionesActivity.class);
        Spinner st = a.findViewById(R.id.spinnerInfoEstacionesEstacion);
        // The station first selected on opening shows no express badge.
        assertEquals(View.INVISIBLE, st.getSelectedView().findViewById(R.id.textViewSpinnerInfoEstacionesExpreso).getVisibility());
        select(a, R.id.spinnerInfoEstacionesLinea, 2);
        assertEquals(4, st.getCount());
        select(a, R.id.spinnerInfoEstacionesEstacion, 1);
        // line 4: Tobalaba is common (purple 8dp badge), Plaza Egaña green
        View[] rows = {st.getAdapter().getDropDownView(0, null, st), st.getSelectedView()};
        int[] shapes = {R.drawable.shape_express_comun_spinner, R.drawable.shape_express_verde};
        for (int i = 0; i < 2; i++) {
            View badge = rows[i].findViewById(R.id.textViewSpinnerInfoEstacionesExpreso);
            assertEquals(View.VISIBLE, badge.getVisibility());
            assertEquals(shapes[i], shadowOf(badge.getBackground()).getCreatedFromResId());
        }
        assertEquals("Plaza Egaña", text(rows[1], R.id.textViewSpinnerInfoEstacionesView));
        // The view argument is not used, so null is passed; the info screen opens for the station
        // selected in the spinner.
        a.goToInfoEstacion(null);
        assertEquals("Estación Plaza Egaña", text(next(a, EstacionInfoActivity.class).get(), R.id.textViewEstacionInfoNombreEstacion));

        ((EditText) a.findViewById(R.id.editTextInfoEstacionesBuscar)).setText("Baqu");
        ListView lv = a.findViewById(R.id.listViewInfoEstaciones);
        assertEquals(2, lv.getAdapter().getCount());
        lv.performItemClick(null, 1, 0);
        EstacionInfoActivity info = next(a, EstacionInfoActivity.class).get();
        assertEquals("Estación Baquedano Linea 5", text(info, R.id.textViewEstacionInfoNombreEstacion) + " " + text(info, R.id.textViewEstacionInfoNombreLinea));
    }

    @Test
    public void searchNeedsFourLetters() {
        InformacionEstacionesActivity a = menu(startApp(), 3, InformacionEstacionesActivity.class);
        EditText et = a.findViewById(R.id.editTextInfoEstacionesBuscar);
        ListView lv = a.findViewById(R.id.listViewInfoEstaciones);
        int[] counts = new int[3];
        // "vicu" finds two stations although its case differs, so matching ignores case; going
        // back to "Vic" empties the list again.
        String[] typed = {"Vic", "vicu", "Vic"}; // Vicuña Mackenna L4 and L4A
        for (int i = 0; i < 3; i++) {
            et.setText(typed[i]);
            counts[i] = lv.getAdapter().getCount();
        }
        assertArrayEquals(new int[] {0, 2, 0}, counts);
    }

    @Test
    public void estacionInfoShowsEveryFieldAndFeedback() {
        InformacionEstacionesActivity a = menu(startApp(), 3, InformacionEstacionesActivity.class);
        // Choosing line index 2 leaves its first station, Tobalaba, selected.
        select(a, R.id.spinnerInfoEstacionesLinea, 2);
        a.goToInfoEstacion(null);
        EstacionInfoActivity info = next(a, EstacionInfoActivity.class).get();
        StringBuilder s = new StringBuilder();
        int[] ids = {R.id.textViewEstacionInfoNombreEstacion, R.id.textViewEstacionInfoNombreLinea, R.id.textViewEstacionInfoExpresoColor,
            R.id.textViewEstacionInfoCombinacion, R.id.textViewEstacionInfoDireccionA, R.id.textViewEstacionInfoDireccionB,
            R.id.textViewEstacionInfoUltimoTrenDireccionA, R.id.textViewEstacionInfoUltimoTrenDireccionB};
        for (int id : ids) {
            s.append(text(info, id)).append('|');
        }
        assertEquals("Estación Tobalaba|Linea 4|Estación común|Linea 1 San Pablo - Los Dominicos|Tobalaba|Plaza de Puente Alto|"
                + "Tobalaba|Plaza de Puente Alto|", s.toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.layoutEstacionInfoCombinacion).getVisibility());
        s.setLength(0);
        // Reads each opening or train-time group for Lun, Sab and Dom in turn, so the expected
        // string holds eight groups of three times.
        for (String g : "Apertura Cierre BoleteriaApertura BoleteriaCierre PrimerTrenA PrimerTrenB UltimoTrenA UltimoTrenB".split(" ")) {
            for (String d : new String[] {"Lun", "Sab", "Dom"}) {
                s.append(text(info, info.getResources().getIdentifier("textViewEstacionInfo" + g + d, "id", info.getPackageName()))).append(' ');
            }
        }
        assertEquals("06:00 06:30 09:00 23:00 23:30 22:30 06:00 06:30 09:00 22:45 23:15 22:15 "
                + "06:44 07:14 09:44 06:00 06:30 09:00 23:14 23:44 22:44 22:30 23:00 22:00 ", s.toString());
        s.setLength(0);
        // One digit per checkbox, in this order: 1 if checked, 0 if not.
        for (String e : "MetroInforma Bibliometro Metrotv Telefonos Ascensores Totem Redbanc Salvaescaleras Mecanicas Bicimetro Locales Metroarte Dioramas Zonawifi".split(" ")) {
            s.append(((CheckBox) info.findViewById(info.getResources().getIdentifier("checkBoxEstacionInfo" + e, "id", info.getPackageName()))).isChecked() ? 1 : 0);
        }
        assertEquals("01011110101010", s.toString());
        LinearLayout acc = info.findViewById(R.id.linearLayoutEstacionInfoAccesos);
        assertEquals(1, acc.getChildCount());
        assertEquals("Av. Tobalaba con Av. Providencia", text(acc, R.id.textViewRowAcceso));
        GoogleMap map = map(info, R.id.map);
        assertEquals("Tobalaba", map.markers.get(0).getTitle());
        assertEquals(-33.4183, map.markers.get(0).getPosition().latitude, 1e-9);

        ScrollView sv = (ScrollView) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        View feedback = sv.findViewById(R.id.linearLayoutEstacionInfoFeedback);
        assertEquals(View.INVISIBLE, feedback.getVisibility());
        // Scrolls so the bottom of the content lines up with the bottom of the viewport; the
        // feedback block only appears once the end is reached and a second of looper time has run.
        sv.scrollTo(0, sv.getChildAt(0).getBottom() - sv.getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, feedback.getVisibility());
        info.enviarFeedback(null);
        Intent mail = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The subject is built from the text "Corregir estación", the number 9 in brackets and the
        // station name.
        assertEquals("Corregir estación (9)Tobalaba", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(info.getString(R.string.emailAddress), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    static String tiempo(TiemposActivity a) {
        a.consultarTiempo(null);
        TextSwitcher ts = a.findViewById(R.id.textSwitcherTiempo);
        // The answer counts as shown once the TextSwitcher's current view has red text; the method
        // returns "from>to time".
        waitFor(() -> ((TextView) ts.getCurrentView()).getCurrentTextColor() == Color.RED);
        return text(a, R.id.textViewTiemposDesdeEstacion) + ">" + text(a, R.id.textViewTiemposHastaEstacion) + " " + ((TextView) ts.getCurrentView()).getText();
    }

    @Test
    @Config(shadows = AndroidViewAnimator.class)
    public void tiemposShowsStoredTimeOrSameStationToast() {
        TiemposActivity a = menu(startApp(), 5, TiemposActivity.class);
        // Both spinners start on the same station, so the query is refused with a toast and the
        // "from" label keeps "-".
        a.consultarTiempo(null);
        assertEquals(a.getString(R.string.misma_estacion), ShadowToast.getTextOfLatestToast());
        assertEquals("-", text(a, R.id.textViewTiemposDesdeEstacion));
        select(a, R.id.spinnerTiemposLineaHasta, 2);
        select(a, R.id.spinnerTiemposEstacionHasta, 1);
        assertEquals("Los Héroes>Plaza Egaña 34", tiempo(a));
    }

    @Test
    @Config(shadows = AndroidViewAnimator.class)
    public void tiempoIsFoundInEitherDirection() {
        TiemposActivity a = menu(startApp(), 5, TiemposActivity.class);
        // stored as 1,5,4 and 9,10,10 (smaller id first)
        select(a, R.id.spinnerTiemposLineaDesde, 1);
        // Los Héroes on line index 1 is a different station id from Los Héroes on line index 0, so
        // the stored pair 1,5 gives 4, shown as "04".
        assertEquals("Los Héroes>Los Héroes 04", tiempo(a));
        select(a, R.id.spinnerTiemposLineaDesde, 2);
        select(a, R.id.spinnerTiemposEstacionDesde, 1);
        select(a, R.id.spinnerTiemposLineaHasta, 2);
        a.consultarTiempo(null); // tapped twice: here and in tiempo
        // The query asks Plaza Egaña to Tobalaba, while the pair is stored as 9,10 in the other
        // order, and is still found.
        assertEquals("Plaza Egaña>Tobalaba 10", tiempo(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView t = (TextView) ((TextSwitcher) a.findViewById(R.id.textSwitcherTiempo)).getCurrentView();
        // A second of looper time after the double tap leaves "10" still shown in red, so the
        // second tap does not blank the result.
        assertEquals("10 red", t.getText() + (t.getCurrentTextColor() == Color.RED ? " red" : ""));
    }

    @Test
    @Config(shadows = WidgetHost.class)
    public void widgetShowsFareNowRefreshesAndOpensSaldo() {
        MetroAppActivity m = startApp();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(m));
        // Makes getViewFor build a fresh view from the latest RemoteViews on each update.
        host.setAlwaysRecreateViewsDuringUpdate(true);
        int id = host.createWidget(WidgetMetroProvider.class, R.layout.widget);
        // The first pass handles the update service started when the widget is created; the second
        // handles the one started by the refresh button.
        for (int i = 0; i < 2; i++) {
            Intent s = app().getNextStartedService();
            assertEquals(WidgetMetroProvider.UpdateService.class.getName(), s.getComponent().getClassName());
            // onHandleIntent is called directly, so the update runs on the test thread before the
            // view is read.
            Robolectric.buildService(WidgetMetroProvider.UpdateService.class, s).create().get().onHandleIntent(s);
            View w = host.getViewFor(id);
            Calendar now = Calendar.getInstance();
            String[] tarifa = WidgetMetroProvider.getTarifa(m, WidgetMetroProvider.getTarifaHorario(m, now));
            // DAY_OF_WEEK runs from Sunday as 1, so subtracting 1 indexes this Sunday-first list;
            // for example Monday (2) gives "Lunes".
            assertEquals(new String[] {"Domingo", "Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado"}[now.get(Calendar.DAY_OF_WEEK) - 1]
                    + tarifa[0] + tarifa[1], text(w, R.id.textViewWidgetDia) + text(w, R.id.textViewWidgetHorario) + text(w, R.id.textViewWidgetTarifa));
            assertNotEquals("error", tarifa[0]);
            if (i == 0) {
                w.findViewById(R.id.buttonWidgetUpdate).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // A tap on the widget body must open SaldoActivity marked as coming from the widget.
        host.getViewFor(id).performClick();
        Intent saldo = app().getNextStartedActivity();
        assertEquals(SaldoActivity.class.getName(), saldo.getComponent().getClassName());
        assertEquals("WIDGET", saldo.getAction());
        assertTrue(saldo.getBooleanExtra("DESDE_WIDGET", false));

        Intent s = new Intent(m, SaldoUpdateService.class);
        Robolectric.buildService(SaldoUpdateService.class, s).create().startCommand(0, 1);
        // After SaldoUpdateService runs, waitFor is given until the widget's fare text turns
        // empty.
        waitFor(() -> text(host.getViewFor(id), R.id.textViewWidgetTarifa).isEmpty());
    }
}
