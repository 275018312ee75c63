/*
 * Tests the balance screen and saved cards on Robolectric. The stub server is told the balance for
 * a serial through `/stub/saldo`. `open` reaches `SaldoActivity` from the main menu. `shown` runs
 * one action and waits for its visible outcome. `back` forwards a child screen's result by hand,
 * which the tests call after each child finishes so the balance screen reacts. `list` opens the
 * saved-cards screen on top of the balance screen.
 */
package cl.talvatra.metroapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cl.talvatra.metroapp.activities.MetroAppActivity;
import cl.talvatra.metroapp.activities.NuevaTarjetaActivity;
import cl.talvatra.metroapp.activities.SaldoActivity;
import cl.talvatra.metroapp.activities.TarjetasListActivity;
import cl.talvatra.metroapp.db.TarjetaDbAccess;
import cl.talvatra.metroapp.model.Tarjeta;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Card balance, saved cards. */
public class SaldoTest extends MetroAppTestCase {

    /**
     * Menu row 4 is the balance entry, the same position StartTest checks.
     */
    static SaldoActivity open() {
        MetroAppActivity main = startApp();
        ((ListView) main.findViewById(R.id.listViewMainMenu)).performItemClick(null, 4, 0);
        return next(main, SaldoActivity.class).get();
    }

    /** Runs r, waits for the balance shown to change or a toast, and gives the balance shown. */
    static String shown(SaldoActivity a, Runnable r) {
        // Compares against the text from before the action, and clears toasts first so an earlier
        // toast cannot end the wait early; if neither changes, waitFor fails after 20 s.
        TextView tv = a.findViewById(R.id.textViewSaldo);
        String before = tv.getText().toString();
        ShadowToast.reset();
        r.run();
        waitFor(() -> !tv.getText().toString().equals(before) || ShadowToast.getLatestToast() != null);
        return tv.getText().toString();
    }

    static void ask(SaldoActivity a, String serial) {
        ((EditText) a.findViewById(R.id.editTextSaldoSerial)).setText(serial);
        a.consultarSaldo(null);
    }

    /**
     * Delivers from's result to to, keyed by from's starting intent, as Android does when from
     * finishes.
     */
    static void back(Activity to, Activity from) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    static String row(ListView lv, int i) {
        // A new view with no convertView, joined as name, serial and balance, e.g. "Mía 123
        // $1.250".
        View v = lv.getAdapter().getView(i, null, lv);
        return txt(v, R.id.textViewRowTarjetaNombre) + " " + txt(v, R.id.textViewRowTarjetaSerial) + " "
                + txt(v, R.id.textViewRowTarjetaSaldo);
    }

    static String txt(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static TarjetasListActivity list(SaldoActivity a) {
        a.verTarjetas(null);
        return next(a, TarjetasListActivity.class).get();
    }

    @Test
    public void balanceShownCardSavedListedPickedAndUpdated() throws Exception {
        // A stubbed balance of 1250 shows as "$1.250", with a dot grouping the thousands.
        stub("/stub/saldo?tarjeta=123&saldo=1250", "");
        SaldoActivity a = open();
        assertEquals("$1.250", shown(a, () -> ask(a, "123")));
        View guardar = a.findViewById(R.id.buttonSaldoGuardar);
        assertEquals(View.VISIBLE, guardar.getVisibility());
        guardar.performClick();
        NuevaTarjetaActivity n = next(a, NuevaTarjetaActivity.class).get();
        ((EditText) n.findViewById(R.id.editTextNuevaTarjetaNombre)).setText("Mía");
        n.saveTarjeta(null);
        back(a, n);
        // Once the card is saved, the save button hides.
        assertEquals(View.GONE, guardar.getVisibility());

        TarjetasListActivity l = list(a);
        ListView lv = l.findViewById(R.id.listViewTarjetas);
        assertEquals(1, lv.getCount());
        assertEquals("Mía 123 $1.250", row(lv, 0));
        // The serial field is emptied so the later check proves that picking the card refilled it.
        stub("/stub/saldo?tarjeta=123&saldo=12345", "");
        ((EditText) a.findViewById(R.id.editTextSaldoSerial)).setText("");
        lv.performItemClick(null, 0, 0);
        // Picking a card finishes the list with a result; forwarding it runs a new query, shown as
        // "$12.345" and also stored on the saved card.
        assertEquals("$12.345", shown(a, () -> back(a, l)));
        assertEquals("123", txt(a.getWindow().getDecorView(), R.id.editTextSaldoSerial));
        assertEquals(12345, (int) new TarjetaDbAccess(a).getTarjetaBySerial("123").saldo);
        assertEquals(View.GONE, guardar.getVisibility());
    }

    @Test
    public void unknownCardShowsErrorAndCannotBeSaved() throws Exception {
        stub("/stub/saldo?tarjeta=123&saldo=1250", "");
        SaldoActivity a = open();
        shown(a, () -> ask(a, "123"));
        // An unknown serial clears the balance, shows the query-error toast and hides the save
        // button, even right after a good query.
        assertEquals("", shown(a, () -> ask(a, "999")));
        assertEquals(a.getString(R.string.error_consulta), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.buttonSaldoGuardar).getVisibility());
    }

    @Test
    public void longPressThenSiDeletesThatCardOnly() {
        SaldoActivity a = open();
        TarjetaDbAccess db = new TarjetaDbAccess(a);
        // Two cards saved with no balance, which the rows show as "$0".
        for (String s : new String[] {"1", "2"}) {
            Tarjeta t = new Tarjeta();
            t.serial = s;
            t.nombre = "T" + s;
            db.insertNewTarjeta(t);
        }
        TarjetasListActivity l = list(a);
        ListView lv = l.findViewById(R.id.listViewTarjetas);
        // a finger held on the second row, then lifted
        View r = lv.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, r.getTop() + 5, 0));
        // Holds the finger for 1 s of looper time so the long-press fires before the lift.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, r.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The list must not finish, since finishing would mean the press also picked the card.
        assertFalse("the long-press also picked the card", l.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogAceptar).performClick();
        assertEquals(1, lv.getCount());
        assertEquals("T1 1 $0", row(lv, 0));
        assertEquals("1", db.getAll().get(0).serial);
        assertEquals(1, db.getAll().size());
    }
}
