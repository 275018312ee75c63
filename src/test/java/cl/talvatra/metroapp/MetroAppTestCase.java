package cl.talvatra.metroapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import cl.talvatra.metroapp.activities.MetroAppActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as Android does, on Robolectric, with the stub server standing in for the outside
 * servers: the JVM reaches it as its HTTP proxy, so the app's own URLs stay.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MetroAppTestCase {

    static {
        if (System.getProperty("stub.server.port") == null) {
            startStubServer();
        }
    }

    /** Starts stubs/server/StubServer.java on a free port; it ends with this JVM. */
    public static void startStubServer() {
        try {
            String source = System.getProperty("stub.server.source", "stubs/server/StubServer.java");
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", source, "0")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            String port = line.substring(line.indexOf('=') + 1).trim();
            System.setProperty("stub.server.port", port);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:" + port + "/1.1/");
        } catch (IOException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    @Before
    public void resetStubServer() throws IOException {
        stub("/stub/reset", "");
    }

    /** Sends a control request to the stub server and returns its answer. */
    public static String stub(String pathAndQuery, String body) throws IOException {
        URL url = new URL("http://127.0.0.1:" + System.getProperty("stub.server.port") + pathAndQuery);
        HttpURLConnection con = (HttpURLConnection) url.openConnection(java.net.Proxy.NO_PROXY);
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        try (OutputStream os = con.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8))) {
            return in.readLine();
        }
    }

    /** Runs the main looper until the condition holds, as background tasks finish. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the app from its launcher screen and waits until its data is loaded. */
    public static MetroAppActivity startApp() {
        MetroAppActivity main = Robolectric.buildActivity(MetroAppActivity.class).setup().get();
        Dialog carga = ShadowDialog.getLatestDialog();
        waitFor(() -> carga == null || !carga.isShowing());
        return main;
    }

    /** Starts the screen that the activity asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no start of " + type.getSimpleName(), intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup();
    }
}
