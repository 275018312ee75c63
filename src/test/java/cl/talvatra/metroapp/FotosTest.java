/*
 * Tests the station photo screens on Robolectric against the stub server. `seed` uploads small
 * JPEGs through `subirFoto.php`. Each test then opens `FotosEstacionActivity` for a station id,
 * waits on its background loads with `waitFor`, and checks the rows and bitmaps shown, and the
 * server's own list through `fotos.php`. `camera` stands in for the capture step and must be
 * called right after the menu click that asks for a photo. Image widths tell photos apart: seeded
 * ones are 8 pixels wide, camera ones 40.
 */
package cl.talvatra.metroapp;

import static cl.talvatra.metroapp.activities.MetroAppActivity.METROAPP_URL;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cl.talvatra.metroapp.activities.*;
import cl.talvatra.metroapp.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Station photos, taking and reporting them, the latest-photo strip. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FotosTest extends MetroAppTestCase {

    /**
     * Compresses a blank w×h ARGB bitmap to JPEG at quality 90; callers identify each photo only
     * by this width and height.
     */
    static byte[] jpeg(int w, int h) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, b);
        return b.toByteArray();
    }

    /**
     * Reads an app server path through the proxied stub and returns the body as text, which tests
     * search for JSON pieces such as "\"id\":1".
     */
    static String http(String path) throws Exception {
        return Utils.http(METROAPP_URL + path, null, null);
    }

    /**
     * Uploads an 8×4 JPEG for station est under account "x". fecha is digits_digits, date then
     * time: the list test shows the seed ending 101010 rendered as day, month name, newline,
     * 10:10.
     */
    static void seed(int est, String fecha) throws Exception {
        Utils.http(METROAPP_URL + "subirFoto.php?estacion_id=" + est + "&fecha=" + fecha + "&cuenta=x", "image/jpeg", jpeg(8, 4));
    }

    /**
     * setup() takes the screen through resume, but its photo list loads in the background, so
     * callers still wait before reading rows.
     */
    static FotosEstacionActivity fotos(int est) {
        return Robolectric.buildActivity(FotosEstacionActivity.class, new Intent().putExtra("estacion_id", est)).setup().get();
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.listViewFotosEstacion);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The cast fails if the ImageView holds anything but a BitmapDrawable, so callers wait for the
     * image to be set before calling this.
     */
    static Bitmap image(View v, int id) {
        return ((BitmapDrawable) ((ImageView) v.findViewById(id)).getDrawable()).getBitmap();
    }

    /** Plays the camera: the photo (w x h, EXIF orientation o) written to the file it was given, or nothing. */
    static File camera(FotosEstacionActivity a, int w, int h, int o) throws Exception {
        // FileProvider keeps its roots in a static map; each Robolectric test has its own files dir
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // next() asserts that the photos screen asked for CameraCustomActivity. That activity in
        // turn starts the capture intent, whose EXTRA_OUTPUT Uri names the file to fill.
        CameraCustomActivity cam = next(a, CameraCustomActivity.class).get();
        Intent cap = shadowOf(cam).getNextStartedActivity();
        Uri out = cap.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is rebuilt from the Uri's last segment inside the camera activity's Pictures
        // dir, so the name in the Uri must match the one the app later reads.
        File f = new File(cam.getExternalFilesDir("Pictures"), out.getLastPathSegment());
        // A width of 0 writes no file, which is how fotoDescartadaSeBorra plays a capture that
        // produced nothing.
        if (w > 0) {
            try (FileOutputStream os = new FileOutputStream(f)) { os.write(jpeg(w, h)); }
            // The orientation tag goes in after the bytes are written, because ExifInterface edits
            // and saves the existing file.
            ExifInterface exif = new ExifInterface(f.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(o));
            exif.saveAttributes();
        }
        // The capture reports RESULT_OK even when no file was written; the camera activity must
        // then finish, as asserted next.
        shadowOf(cam).receiveResult(cap, Activity.RESULT_OK, new Intent());
        assertTrue(cam.isFinishing());
        // Hands the camera activity's result code and data to the photos screen, as Android would
        // when the camera activity finishes.
        shadowOf(a).receiveResult(cam.getIntent(), shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        return f;
    }

    @Test
    public void fotosDeLaEstacionListadas() throws Exception {
        // Two photos for station 3 and one for station 4; only the two for station 3 may be
        // listed.
        seed(3, "20240101_081500");
        seed(3, "20240102_101010");
        seed(4, "20240103_101010");
        startApp();
        FotosEstacionActivity a = fotos(3);
        assertEquals("Baquedano", a.getSupportActionBar().getTitle());
        ListView lv = list(a);
        // Waits for two child rows and for the second row's photo layout to become visible, not
        // just for the adapter count.
        waitFor(() -> lv.getChildCount() == 2 && lv.getChildAt(1).findViewById(R.id.layoutRowFoto).getVisibility() == View.VISIBLE);
        // Rows are newest first: the later seed is row 0.
        assertTrue(text(lv.getChildAt(0), R.id.textViewRowFotoEstacionFecha).endsWith("02 January\n10:10"));
        assertTrue(text(lv.getChildAt(1), R.id.textViewRowFotoEstacionFecha).endsWith("01 January\n08:15"));
        // Width 8 proves the row shows the seeded JPEG downloaded from the server.
        assertEquals(8, image(lv.getChildAt(1), R.id.imageViewRowFotoEstacion).getWidth());

        // Station 5 has no seeds, so the empty text appears and the adapter stays at 0.
        FotosEstacionActivity vacia = fotos(5);
        waitFor(() -> text(vacia.getWindow().getDecorView(), R.id.textViewFotosEmpty).equals(vacia.getString(R.string.no_hay_fotos)));
        assertEquals(0, list(vacia).getAdapter().getCount());
    }

    @Test
    public void fotoTomadaSeSubeYSeLista() throws Exception {
        // The main activity is kept so its settings screen can be opened at the end.
        MetroAppActivity main = startApp();
        FotosEstacionActivity a = fotos(3);
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.textViewFotosEmpty).equals(a.getString(R.string.no_hay_fotos)));
        AccountManager am = AccountManager.get(a);
        // With only a non-Google account registered, asking for a photo shows the no-accounts
        // dialog and starts nothing.
        shadowOf(am).addAccount(new Account("luis@yahoo.com", "com.yahoo"));
        shadowOf(a).clickMenuItem(R.id.itemMenuFotosSacar);
        assertEquals(a.getString(R.string.no_existen_cuentas_registradas), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertNull(shadowOf(a).getNextStartedActivity());

        shadowOf(am).addAccount(new Account("ana@gmail.com", "com.google"));
        shadowOf(a).clickMenuItem(R.id.itemMenuFotosSacar);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // After a Google account is added, the picker lists 1 entry, so the other account type is
        // filtered out.
        assertEquals(1, d.getListView().getCount());
        shadowOf(d).clickOnItem(0);
        // A 40×20 capture tagged ROTATE_90.
        camera(a, 40, 20, ExifInterface.ORIENTATION_ROTATE_90);
        View nueva = a.findViewById(R.id.layoutFotoNueva);
        assertEquals(View.VISIBLE, nueva.getVisibility());
        Bitmap vista = image(nueva, R.id.imageViewFotoNueva);
        // The preview is 20×40, so the EXIF rotation is applied to what is shown.
        assertEquals(20, vista.getWidth());
        assertEquals(40, vista.getHeight());

        // Uploading hides the preview and adds the row at once, marked with the "hoy" label,
        // before the server is checked.
        a.findViewById(R.id.buttonFotoNuevaSubir).performClick();
        assertEquals(View.GONE, nueva.getVisibility());
        ListView lv = list(a);
        assertEquals(1, lv.getAdapter().getCount());
        waitFor(() -> lv.getChildCount() == 1);
        assertTrue(text(lv.getChildAt(0), R.id.textViewRowFotoEstacionFecha).startsWith(a.getString(R.string.hoy)));
        // Polls until the server lists the upload. It is the first photo stored since the per-test
        // reset, so its id is 1.
        waitFor(() -> { try { return http("fotos.php?estacion_id=3").contains("\"id\":1"); } catch (Exception e) { return false; } });
        // The stored image still has the captured width of 40, not the rotated preview's width.
        assertEquals(40, BitmapFactory.decodeStream(new URL(METROAPP_URL + "foto.php?id=1").openStream()).getWidth());
        // A freshly opened screen for the same station downloads the uploaded photo.
        ListView otra = list(fotos(3));
        waitFor(() -> otra.getAdapter().getCount() == 1);

        shadowOf(main).clickMenuItem(R.id.item_menu_settings);
        PreferenceActivity pref = next(main, PreferencesActivity.class).get();
        // Picking an account in the dialog also saved it as the account_photo preference shown in
        // settings.
        assertEquals("ana@gmail.com", pref.findPreference("account_photo").getSummary());
    }

    @Test
    public void fotoDescartadaSeBorra() throws Exception {
        startApp();
        FotosEstacionActivity a = fotos(3);
        // A saved account_photo skips the account picker, so the menu click goes straight to the
        // camera.
        a.getSharedPreferences("MetroAppPrefs", 0).edit().putString("account_photo", "ana@gmail.com").commit();
        shadowOf(a).clickMenuItem(R.id.itemMenuFotosSacar);
        // The empty capture leaves the preview hidden.
        camera(a, 0, 0, 0);
        View nueva = a.findViewById(R.id.layoutFotoNueva);
        assertEquals(View.GONE, nueva.getVisibility());

        shadowOf(a).clickMenuItem(R.id.itemMenuFotosSacar);
        // ORIENTATION_NORMAL keeps the preview at its captured width of 40.
        File f = camera(a, 40, 20, ExifInterface.ORIENTATION_NORMAL);
        assertEquals(40, image(nueva, R.id.imageViewFotoNueva).getWidth());
        // Discarding deletes the captured file, hides the preview, lists nothing and uploads
        // nothing: the server list stays "[]".
        a.findViewById(R.id.buttonFotoNuevaDescartar).performClick();
        assertFalse(f.exists());
        assertEquals(View.GONE, nueva.getVisibility());
        assertEquals(0, list(a).getAdapter().getCount());
        assertEquals("[]", http("fotos.php"));
    }

    @Test
    public void fotoReportadaDesaparece() throws Exception {
        seed(3, "20240101_101010");
        seed(3, "20240102_101010");
        startApp();
        FotosEstacionActivity a = fotos(3);
        ListView lv = list(a);
        waitFor(() -> lv.getChildCount() == 2);
        // Reports the first row, the newer photo with id 2, and keeps id 1.
        reportar(lv);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals(a.getString(R.string.gracias_por_cuidar_app), ShadowToast.getTextOfLatestToast());
        assertFalse(http("fotos.php").contains("\"id\":2"));
        assertTrue(http("fotos.php").contains("\"id\":1"));

        // After the stub server is reset mid-test, the next report ends in the connection-error
        // toast and the row stays listed.
        stub("/stub/reset", "");
        reportar(lv);
        waitFor(() -> a.getString(R.string.error_conexion_intenta_denuevo).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, lv.getAdapter().getCount());
    }

    @Test
    public void recycledRowsKeepTheirOwnPhotoAndReportLink() throws Exception {
        seed(3, "20240101_081500");
        startApp();
        FotosEstacionActivity a = fotos(3);
        ListView lv = list(a);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        a.getSharedPreferences("MetroAppPrefs", 0).edit().putString("account_photo", "ana@gmail.com").commit();
        shadowOf(a).clickMenuItem(R.id.itemMenuFotosSacar);
        camera(a, 40, 20, ExifInterface.ORIENTATION_NORMAL);
        a.findViewById(R.id.buttonFotoNuevaSubir).performClick();
        // row 0 is the new local photo, row 1 the downloaded one
        ListAdapter ad = lv.getAdapter();
        // Each row is built from the other row's view, passed as the convertView to reuse, so the
        // adapter must rebind the photo and the report link instead of keeping the old ones.
        View local = ad.getView(0, ad.getView(1, null, lv), lv);
        View remota = ad.getView(1, ad.getView(0, null, lv), lv);
        // Only the downloaded row is expected to show the report link here.
        assertEquals(View.VISIBLE, remota.findViewById(R.id.textViewRowFotoReportar).getVisibility());
        // The remote image loads asynchronously; 8 is the seeded width, while the local row shows
        // its 40-wide capture.
        waitFor(() -> image(remota, R.id.imageViewRowFotoEstacion).getWidth() == 8);
        assertEquals(40, image(local, R.id.imageViewRowFotoEstacion).getWidth());
    }

    /**
     * Always reports child row 0 and confirms through the dialog's positive button.
     */
    static void reportar(ListView lv) {
        lv.getChildAt(0).findViewById(R.id.textViewRowFotoReportar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void tiraMuestraLaUltimaFoto() throws Exception {
        // The later seed, for station 18, is the latest photo, so the strip shows that station and
        // its time formatted with dashes and colons.
        seed(3, "20240101_101010");
        seed(18, "20240102_101010");
        startApp();
        ActivityController<ComoEstaEstacionActivity> ctl = Robolectric.buildActivity(ComoEstaEstacionActivity.class).setup();
        ComoEstaEstacionActivity c = ctl.get();
        View v = c.getWindow().getDecorView();
        waitFor(() -> text(v, R.id.textViewFotosLoopEstacion).equals("Bellas Artes"));
        assertEquals("2024-01-02 10:10:10", text(v, R.id.textViewFotosLoopFecha));
        assertEquals(8, image(v, R.id.imageViewRowFotosLoop).getWidth());
        // A newer photo added while the screen runs replaces the one shown, so the strip keeps
        // re-reading from the server.
        seed(4, "20240103_101010");
        waitFor(() -> text(v, R.id.textViewFotosLoopEstacion).equals("Tobalaba"));

        ((Spinner) c.findViewById(R.id.spinnerComoEstacionLinea)).setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) c.findViewById(R.id.spinnerComoEstacionEstacion)).setSelection(1);
        c.goToFotosEstacion(null);
        assertEquals("Bellas Artes", next(c, FotosEstacionActivity.class).get().getSupportActionBar().getTitle());

        // While the activity is paused, a newer seed stays unseen even after 4 s of real time and
        // an idle, so the strip does not refresh then.
        ctl.pause();
        seed(10, "20240104_101010");
        Thread.sleep(4000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tobalaba", text(v, R.id.textViewFotosLoopEstacion));
    }

}
