package cl.talvatra.metroapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cl.talvatra.metroapp.activities.MetroAppActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start: the app from its launcher screen, the rows its menu shows, and a screenshot of
 * its window in target/metroapp.png. Run with mvn test -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends MetroAppTestCase {

    @Test
    public void start() throws Exception {
        MetroAppActivity main = startApp();
        ListView lv = main.findViewById(R.id.listViewMainMenu);
        ListAdapter menu = lv.getAdapter();
        for (int i = 0; i < menu.getCount(); i++) {
            View row = menu.getView(i, null, lv);
            System.out.println("Menu: " + ((TextView) row.findViewById(R.id.textViewRowMainMenuItem)).getText());
        }
        // Lets the rows' slide-in animation run to its end before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View window = main.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        try (FileOutputStream out = new FileOutputStream("target/metroapp.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/metroapp.png");
    }
}
