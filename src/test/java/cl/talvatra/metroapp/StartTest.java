/*
 * Tests startup: the first load of the bundled data, the reload after a version change, and the
 * main menu's rows and options. `olderVersionWithCard` leaves a database marked as version 29 with
 * one saved card, which the upgrade tests start from. `BrokenXml` makes reading the bundled lines
 * fail so that a failed reload can be tested. `count` reads row counts from the shared static
 * `DatabaseHelper.database`.
 */
package cl.talvatra.metroapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.location.LocationManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cl.talvatra.metroapp.activities.AcercaDeActivity;
import cl.talvatra.metroapp.activities.EstacionCercanaActivity;
import cl.talvatra.metroapp.activities.EstadoLineasActivity;
import cl.talvatra.metroapp.activities.InformacionEstacionesActivity;
import cl.talvatra.metroapp.activities.MetroAppActivity;
import cl.talvatra.metroapp.activities.PlanoRedActivity;
import cl.talvatra.metroapp.activities.PreferencesActivity;
import cl.talvatra.metroapp.activities.SaldoActivity;
import cl.talvatra.metroapp.activities.TarifasActivity;
import cl.talvatra.metroapp.activities.TiemposActivity;
import cl.talvatra.metroapp.db.DatabaseHelper;
import cl.talvatra.metroapp.db.TarjetaDbAccess;
import cl.talvatra.metroapp.model.Tarjeta;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;
import org.xmlpull.v1.XmlPullParserException;

/** First start, start after an upgrade, the main menu. */
public class StartTest extends MetroAppTestCase {

    @Test
    public void firstStartLoadsDataAndShowsMenu() {
        MetroAppActivity main = startApp();
        // Row counts of the tables filled by the first load.
        assertEquals(5, count("lineas"));
        assertEquals(20, count("estaciones"));
        assertEquals(20, count("estacion_equipamientos"));
        assertEquals(40, count("horarios_tren"));
        assertEquals(190, count("tiempos"));
        assertEquals(10, count("tarifas_horarios"));
        // The stored version code is the string "30".
        assertEquals("30", new cl.talvatra.metroapp.db.ParametrosDbAccess(main).getParametroByID("versionCode"));

        ListAdapter menu = ((ListView) main.findViewById(R.id.listViewMainMenu)).getAdapter();
        // Resource string names in menu order; each row's text must equal that string's value.
        String[] filas = {"plano_de_red", "estacion_mas_cercana", "tarifas", "informacion_estaciones",
                "consultar_saldo", "tiempos_desplazamiento", "estado_lineas"};
        // The promo row ended on 20/02/2016, so it is not listed.
        assertEquals(filas.length, menu.getCount());
        for (int i = 0; i < filas.length; i++) {
            TextView tv = menu.getView(i, null, (ListView) main.findViewById(R.id.listViewMainMenu)).findViewById(R.id.textViewRowMainMenuItem);
            int id = main.getResources().getIdentifier(filas[i], "string", main.getPackageName());
            assertEquals(main.getString(id), tv.getText().toString());
        }
    }

    /** While broken is set, the bundled lines can't be read, as in a damaged install. */
    @Implements(Resources.class)
    public static class BrokenXml extends ShadowResources {
        /**
         * Static so the test can switch it on; upgradeWhoseLoadFailsKeepsCards turns it off again
         * in finally.
         */
        static boolean broken;
        @RealObject Resources real;

        @Implementation
        protected XmlResourceParser getXml(int id) throws XmlPullParserException {
            // Only R.xml.lineas fails; every other id is read through the @Direct reflector, which
            // calls the real method past this shadow.
            if (broken && id == R.xml.lineas) throw new XmlPullParserException("ilegible");
            return Reflector.reflector(ResourcesReflector.class, real).getXml(id);
        }
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        XmlResourceParser getXml(int id);
    }

    /** The app as version 29 left it, with one saved card. */
    static void olderVersionWithCard() {
        // A full first start; unlike startApp, this assumes a loading dialog was shown.
        ActivityController<MetroAppActivity> first = Robolectric.buildActivity(MetroAppActivity.class).setup();
        Dialog carga = ShadowDialog.getLatestDialog();
        waitFor(() -> !carga.isShowing());
        Tarjeta t = new Tarjeta();
        t.serial = "12345";
        t.nombre = "Bip";
        t.saldo = 900;
        new TarjetaDbAccess(first.get()).insertNewTarjeta(t);
        // Marks the stored data as version 29, so the next start sees an older version.
        DatabaseHelper.database.execSQL("update parametros set value=? where id=?", new Object[]{"29", "versionCode"});
        // The activity is destroyed so that the next build is a fresh start.
        first.pause().stop().destroy();
    }

    @Test
    public void upgradeRebuildsAndKeepsCards() {
        olderVersionWithCard();
        // This start sees version 29 and reloads the data, ending with the changelog dialog.
        MetroAppActivity main = Robolectric.buildActivity(MetroAppActivity.class).setup().get();
        // The reload ends with the changelog, a dialog_info dialog.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textViewDialogInfoTitulo) != null);
        Dialog changelog = ShadowDialog.getLatestDialog();
        assertTrue(changelog.isShowing());
        assertEquals("ChangeLog v2.3.", ((TextView) changelog.findViewById(R.id.textViewDialogInfoTitulo)).getText().toString());
        List<Tarjeta> tarjetas = new TarjetaDbAccess(main).getAll();
        assertEquals(1, tarjetas.size());
        assertEquals("12345", tarjetas.get(0).serial);
        // The saved card survives the rebuild with its serial and balance.
        assertEquals(900, (int) tarjetas.get(0).saldo);
        assertEquals(5, count("lineas"));
        assertEquals("30", new cl.talvatra.metroapp.db.ParametrosDbAccess(main).getParametroByID("versionCode"));
    }

    @Test
    @Config(shadows = BrokenXml.class)
    public void upgradeWhoseLoadFailsKeepsCards() {
        olderVersionWithCard();
        // Set only after the old version is built, so the first load succeeds and only the reload
        // fails.
        BrokenXml.broken = true;
        try {
            MetroAppActivity main = Robolectric.buildActivity(MetroAppActivity.class).setup().get();
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textViewDialogInfoTitulo) != null);
            TextView texto = ShadowDialog.getLatestDialog().findViewById(R.id.textViewDialogInfoText);
            // The failed reload ends in the info dialog with the load-error text, and the card is
            // still there.
            assertEquals(main.getString(R.string.error_cargar_datos), texto.getText().toString());
            List<Tarjeta> tarjetas = new TarjetaDbAccess(main).getAll();
            assertEquals(1, tarjetas.size());
            assertEquals("12345", tarjetas.get(0).serial);
        } finally {
            BrokenXml.broken = false;
        }
    }

    @Test
    public void sameVersionKeepsDatabase() {
        Robolectric.buildActivity(MetroAppActivity.class).setup().get();
        Dialog carga = ShadowDialog.getLatestDialog();
        waitFor(() -> !carga.isShowing());
        // Clears the recorded dialogs, so a null latest dialog after the second start shows that
        // no reload dialog was opened.
        ShadowDialog.reset();
        Robolectric.buildActivity(MetroAppActivity.class).setup();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(5, count("lineas"));
    }

    @Test
    public void menuRowsAndOptionsStartTheirScreens() {
        MetroAppActivity main = startApp();
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is turned on before the rows are clicked, as the nearest-station row is
        // expected to start its screen.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ListView lv = main.findViewById(R.id.listViewMainMenu);
        Class<?>[] pantallas = {PlanoRedActivity.class, EstacionCercanaActivity.class, TarifasActivity.class,
                InformacionEstacionesActivity.class, SaldoActivity.class, TiemposActivity.class, EstadoLineasActivity.class};
        for (int i = 0; i < pantallas.length; i++) {
            // getNextStartedActivity consumes each start, so each pass sees only the start from
            // its own click.
            lv.performItemClick(null, i, 0);
            assertEquals(pantallas[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        shadowOf(main).clickMenuItem(R.id.itemMenuMainAcercade);
        AcercaDeActivity acerca = next(main, AcercaDeActivity.class).get();
        assertEquals("MetroApp v2.3.10", ((TextView) acerca.findViewById(R.id.textViewAcercaDeVersion)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.item_menu_settings);
        next(main, PreferencesActivity.class);

        shadowOf(main).clickMenuItem(R.id.action_menu_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent sits inside the chooser as EXTRA_INTENT; its text must link the app's
        // package id.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=cl.talvatra.metroapp"));
    }

    static int count(String table) {
        // The table name is joined into the SQL, so callers pass only known table names; the
        // cursor is closed after the one value is read.
        Cursor c = DatabaseHelper.database.rawQuery("select count(*) from " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}
