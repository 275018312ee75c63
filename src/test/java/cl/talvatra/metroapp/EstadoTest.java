/*
 * Robolectric tests for the line-status screen and its help, the network status web page, and the
 * push service's alerts. Stubbed status and post answers must turn into grid cell colours and feed
 * rows. Each check waits for the background loads before it reads the views. The failure case
 * points the proxy and the post client's base URL at an unreachable port, then expects the error
 * toast and the feed's empty text.
 */
package cl.talvatra.metroapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import cl.talvatra.metroapp.activities.*;

import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Line status and its help, the network status page, push alerts. */
public class EstadoTest extends MetroAppTestCase {

    /**
     * Main menu item 6 is expected to open the line-status screen. next gives back the activity
     * that was started, so the test can drive it.
     */
    static EstadoLineasActivity openEstado() {
        MetroAppActivity main = startApp();
        ListView lv = main.findViewById(R.id.listViewMainMenu);
        lv.performItemClick(null, 6, 0);
        return next(main, EstadoLineasActivity.class).get();
    }

    static int res(View v) {
        // Reads which drawable resource a cell's image was created from, so colours are compared
        // by resource id.
        return shadowOf(((ImageView) v.findViewById(R.id.imageViewCellLinea)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void estadoLineasShowsStatesPostsAndHelp() throws Exception {
        // The status answer is a comma list with one state per cell, in order. Posts are lines of
        // "epoch seconds|text".
        stub("/stub/estado", "warn,ok,alert,ok,warn");
        stub("/stub/posts", "1700000000|Demoras en L1\n1700003600|L4 & L5 normal");
        EstadoLineasActivity a = openEstado();
        GridView gv = a.findViewById(R.id.gridview);
        ListView feed = a.findViewById(R.id.listViewTwitterFeed);
        // Both loads finish off the main thread, so the wait needs two feed rows and the fifth
        // cell set to warn.
        waitFor(() -> feed.getChildCount() == 2 && res(gv.getChildAt(4)) == R.drawable.shape_circle_warn);
        int[] c = {R.drawable.shape_circle_ok, R.drawable.shape_circle_warn, R.drawable.shape_circle_alert};
        // The expected colours follow the answer's order: warn, ok, alert, ok, warn.
        int[] want = {c[1], c[0], c[2], c[0], c[1]};
        for (int i = 0; i < 5; i++) assertEquals(want[i], res(gv.getChildAt(i)));
        SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
        String[] text = {"Demoras en L1", "L4 & L5 normal"};
        for (int i = 0; i < 2; i++) {
            View row = feed.getChildAt(i);
            assertEquals(text[i], ((TextView) row.findViewById(R.id.textViewTwit)).getText().toString());
            // Seconds become milliseconds. The second post is 3600 seconds later, so its time is
            // one hour on, formatted in the default zone.
            assertEquals(f.format(new Date(1700000000000L + i * 3600000L)),
                    ((TextView) row.findViewById(R.id.textViewTwitTime)).getText().toString());
        }
        // No toast may appear when both loads succeed.
        assertNull(ShadowToast.getLatestToast());

        shadowOf(a).clickMenuItem(R.id.itemMenuEstadosAyuda);
        // The help layout's first child holds one text per state, in the order ok, warn, alert,
        // each with its circle as the left drawable.
        ViewGroup ayuda = (ViewGroup) ((ViewGroup) next(a, EstadosAyudaActivity.class).get()
                .findViewById(android.R.id.content)).getChildAt(0);
        int[] estados = {R.string.estado_ok, R.string.estado_warn, R.string.estado_alert};
        for (int i = 0; i < 3; i++) {
            TextView t = (TextView) ayuda.getChildAt(i);
            assertEquals(a.getString(estados[i]), t.getText().toString());
            assertEquals(c[i], shadowOf(t.getCompoundDrawables()[0]).getCreatedFromResId());
        }
    }

    @Test
    public void estadoLineasWithFewerServicesAndNoPosts() throws Exception {
        // Only two states are given for the five cells, so later cells such as cell 4 must show
        // ok. There is no posts stub, so the feed shows its error text, yet no toast appears.
        stub("/stub/estado", "alert,warn");
        EstadoLineasActivity a = openEstado();
        GridView gv = a.findViewById(R.id.gridview);
        TextView empty = a.findViewById(R.id.emptyView);
        waitFor(() -> res(gv.getChildAt(0)) == R.drawable.shape_circle_alert && "Error consultando".equals(empty.getText().toString()));
        assertEquals(R.drawable.shape_circle_warn, res(gv.getChildAt(1)));
        assertEquals(R.drawable.shape_circle_ok, res(gv.getChildAt(4)));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void estadoLineasShowsErrors() {
        // Both properties are restored in finally. While they are set, the status request and the
        // post client both fail.
        String port = System.getProperty("http.proxyPort"), rest = System.getProperty("twitter4j.restBaseURL");
        System.setProperty("http.proxyPort", "1");
        System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:1/1.1/");
        try {
            EstadoLineasActivity a = openEstado();
            TextView empty = a.findViewById(R.id.emptyView);
            // Both failures must show: the toast and the feed's empty text.
            waitFor(() -> ShadowToast.getLatestToast() != null && "Error consultando".equals(empty.getText().toString()));
            assertEquals(a.getString(R.string.error_consulta), ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("http.proxyPort", port);
            System.setProperty("twitter4j.restBaseURL", rest);
        }
    }

    @Test
    public void statusPageLoadsAndClosesOnBackAndUp() {
        // The same checks run twice. Pass 0 closes the page with back and pass 1 with the up item,
        // and each must finish the activity.
        for (int up = 0; up < 2; up++) {
            StatusByStationActivity a = Robolectric.buildActivity(StatusByStationActivity.class).setup().get();
            WebView w = a.findViewById(R.id.webViewStationStatus);
            // The status page must load on create, with up shown and no title.
            assertEquals("https://www.metro.cl/tu-viaje/estado-red", shadowOf(w).getLastLoadedUrl());
            ActionBar ab = a.getSupportActionBar();
            assertTrue((ab.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            assertTrue(ab.getTitle() == null || ab.getTitle().length() == 0);
            if (up == 1) shadowOf(a).clickMenuItem(android.R.id.home);
            else a.onBackPressed();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void pushWithTextPostsAlert() {
        PushMessagingService s = Robolectric.buildService(PushMessagingService.class).create().get();
        NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message with neither known text key must post nothing.
        s.onMessageReceived(push("otro", "x"));
        assertEquals(0, shadowOf(nm).size());
        // Either the notification body key or a plain "text" key carries the alert text. The count
        // stays at 1, so the second alert takes the first one's place.
        for (String key : new String[] {"gcm.notification.body", "text"}) {
            s.onMessageReceived(push(key, "Falla en " + key));
            assertEquals(1, shadowOf(nm).size());
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            assertEquals("Alerta Metro", shadowOf(n).getContentTitle());
            assertEquals("Falla en " + key, shadowOf(n).getContentText());
            // Alerts use their own channel, which must exist, and tapping an alert must open the
            // line-status screen.
            assertEquals("metroalert-channel", n.getChannelId());
            assertNotNull(nm.getNotificationChannel("metroalert-channel"));
            assertEquals(EstadoLineasActivity.class.getName(),
                    shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }

    /**
     * Builds a push that appears to come from the alerts topic and carries one extra key.
     */
    static RemoteMessage push(String key, String value) {
        Bundle b = new Bundle();
        b.putString("from", "/topics/alertas");
        b.putString(key, value);
        return new RemoteMessage(b);
    }
}
