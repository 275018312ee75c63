package cl.talvatra.metroapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cl.talvatra.metroapp.activities.ArmageddonActivity;
import cl.talvatra.metroapp.activities.ChatActivity;
import cl.talvatra.metroapp.activities.MetroAppActivity;
import cl.talvatra.metroapp.activities.QuienEstaCarroActivity;
import cl.talvatra.metroapp.db.UserDbAccess;
import cl.talvatra.metroapp.model.User;

import com.parse.ParsePush;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Who is in my car, chat, the promo screen. */
public class CarroTest extends MetroAppTestCase {

    /**
     * The boarding JSON is built by hand, so ids and names must not contain quotes. For example,
     * ("a1","Ana","2",3) gives {"fb_id":"a1","name":"Ana","linea":"2","carro":3}.
     */
    static void board(String fb, String name, String linea, int carro) throws Exception {
        stub("/users/newPasajero.php", "{\"fb_id\":\"" + fb + "\",\"name\":\"" + name + "\",\"linea\":\""
                + linea + "\",\"carro\":" + carro + "}");
    }

    /** Boards line 2, car 3 from the screen. */
    static QuienEstaCarroActivity subirAlCarro(MetroAppActivity main) {
        // setup() runs the activity through create, start and resume, so the screen is on the bus
        // before it boards.
        QuienEstaCarroActivity q = Robolectric.buildActivity(QuienEstaCarroActivity.class,
                new Intent(main, QuienEstaCarroActivity.class)).setup().get();
        ((Spinner) q.findViewById(R.id.spinnerCarroLinea)).setSelection(1);
        ((Spinner) q.findViewById(R.id.spinnerCarroNumero)).setSelection(2);
        // subirAlCarro never reads its View, so null is enough. Line index 1 is taken as line "2",
        // and car index 2 is car 3 because cars are listed from 1.
        q.subirAlCarro(null);
        return q;
    }

    /** Boards line 2, car 3 and gives its list once answered. */
    static ListView subir(MetroAppActivity main) {
        ListView lv = subirAlCarro(main).findViewById(R.id.listViewPasajeros);
        // The list arrives asynchronously. A non-null adapter shows that onPasajeros ran with a
        // good answer, because the error path never sets one.
        waitFor(() -> lv.getAdapter() != null);
        return lv;
    }

    static String names(ListView lv) {
        // Each row is built fresh with getView(i, null, lv), so rows off screen count too. Two
        // rows give "Ana;Pasajero;".
        String s = "";
        for (int i = 0; i < lv.getCount(); i++) {
            s += txt(lv.getAdapter().getView(i, null, lv), R.id.textViewRowCarroNombre) + ";";
        }
        return s;
    }

    static String txt(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String now() {
        // Hour without padding, then minutes, as in 9:05, the form the chat's time text is
        // compared against.
        return new SimpleDateFormat("H:mm").format(new Date());
    }

    @Test
    public void boardListsThatCarOnlyRowOpensChatThatSendsAndReceives() throws Exception {
        MetroAppActivity main = startApp();
        board("a1", "Ana", "2", 3);
        board("b2", "Beto", "2", 4);
        board("c3", "Cata", "1", 3);
        ListView lv = subir(main);
        assertEquals("Ana;Pasajero;", names(lv));
        // The device's own passenger appears both in the list and in the local table under the
        // same name.
        assertEquals("Pasajero", new UserDbAccess(main).getUser().name);

        // Row 0 is Ana's. Its message button must open ChatActivity with her id "a1" and her name
        // in the toolbar.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.buttonRowCarroMensaje).performClick();
        ActivityController<ChatActivity> cc = next((QuienEstaCarroActivity) lv.getContext(), ChatActivity.class);
        ChatActivity chat = cc.get();
        assertEquals("a1", chat.getIntent().getStringExtra("pasajero_id"));
        assertEquals("Ana", txt(chat.getSupportActionBar().getCustomView(), R.id.textViewChatToolbar));

        // The time is taken before sending, so the later check accepts either minute if the clock
        // turns over during the send.
        String before = now();
        ((EditText) chat.findViewById(R.id.editTextChat)).setText("hola");
        chat.sendMensaje(null);
        // The latest push must go to Ana's channel with the typed text, and its data's user_id
        // must be "local".
        ParsePush.Sent sent = ParsePush.SENT.get(ParsePush.SENT.size() - 1);
        assertEquals("user_a1 hola local", sent.channel + " " + sent.message + " " + sent.data.getString("user_id"));
        // A push from a1 becomes a received row. The next broadcast, from c3, must not be added.
        Intent push = new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", "{\"alert\":\"chao\",\"user_id\":\"a1\"}");
        chat.sendBroadcast(push);
        // from another passenger: not part of this chat
        chat.sendBroadcast(new Intent(push).putExtra("com.parse.Data", "{\"alert\":\"hey\",\"user_id\":\"c3\"}"));
        // Idling the main looper delivers the queued broadcasts before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView cl = chat.findViewById(R.id.listViewChat);
        // Two rows are expected: the sent "hola" with type 1 and the received "chao" with type 0.
        assertEquals(2, cl.getCount());
        View enviado = cl.getAdapter().getView(0, null, cl);
        assertEquals("hola", txt(enviado, R.id.textViewMensajeBody));
        assertTrue(List.of(before, now()).contains(txt(enviado, R.id.textViewMensajeTime)));
        assertEquals(1, cl.getAdapter().getItemViewType(0));
        assertEquals("chao", txt(cl.getAdapter().getView(1, null, cl), R.id.textViewMensajeBody));
        assertEquals(0, cl.getAdapter().getItemViewType(1));
        // not listed while the screen is paused
        cc.pause();
        chat.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, cl.getCount());
    }

    @Test
    public void failedBoardingOrPassengerListShowsError() throws Exception {
        MetroAppActivity main = startApp();
        // While the proxy points at port 1 the boarding request fails, so the error toast must
        // appear. The old port is restored in finally for the later steps.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            subirAlCarro(main);
            waitFor(() -> main.getString(R.string.error_consulta).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // The toast record is reset so the next wait sees only the new toast.
        ShadowToast.reset();
        // a list the app can't read
        stub("/users/newPasajero.php", "{\"fb_id\":\"z9\",\"name\":\"Zoe\",\"linea\":\"2\",\"carro\":3,\"gender\":\"?\"}");
        QuienEstaCarroActivity q = subirAlCarro(main);
        waitFor(() -> main.getString(R.string.error_consulta).equals(ShadowToast.getTextOfLatestToast()));
        // An unreadable answer must leave the list with no adapter at all, not an empty one.
        assertNull(((ListView) q.findViewById(R.id.listViewPasajeros)).getAdapter());
    }

    @Test
    public void storedUserBoards() throws Exception {
        MetroAppActivity main = startApp();
        // A user already stored keeps its name, Rita, in the list, and boarding must not add a
        // second row to the users table.
        User u = new User();
        u.id = 7;
        u.name = "Rita";
        new UserDbAccess(main).insertNewUser(u);
        assertEquals("Rita;", names(subir(main)));
        assertEquals(1, StartTest.count("users"));
    }

    @Test
    public void promoButtonOpensStore() {
        MetroAppActivity main = startApp();
        ArmageddonActivity a = Robolectric.buildActivity(ArmageddonActivity.class,
                new Intent(main, ArmageddonActivity.class)).setup().get();
        TextView titulo = a.findViewById(R.id.textViewArmageddonTitulo);
        assertEquals(a.getString(R.string.shameless_selfpromotion), titulo.getText().toString());
        ((ViewGroup) titulo.getParent()).getChildAt(1).performClick();
        // The second child of the title's parent is the button. Its click must start a view intent
        // for the store page and send an analytics hit labelled "Vamos al cine:boton".
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.parse("market://details?id=cl.talvatra.appcine"), i.getData());
        List<java.util.Map<String, String>> hits = ((MetroAppApplication) a.getApplication())
                .getTracker(MetroAppApplication.TrackerName.APP_TRACKER).sentHits;
        assertEquals("Vamos al cine:boton", hits.get(hits.size() - 1).get("label"));
    }
}
