package cl.talvatra.metroapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import cl.talvatra.metroapp.activities.MetroAppActivity;
import cl.talvatra.metroapp.db.DatabaseHelper;

import org.junit.Test;

/** J1, J2, J3: first start, start after an upgrade, the main menu. */
public class StartTest extends MetroAppTestCase {

    @Test
    public void firstStartLoadsDataAndShowsMenu() {
        MetroAppActivity main = startApp();
        assertEquals(5, count("lineas"));
        assertEquals(20, count("estaciones"));
        assertEquals(190, count("tiempos"));
        assertEquals(10, count("tarifas_horarios"));
        ListView lv = main.findViewById(R.id.listViewMainMenu);
        assertEquals(7, lv.getAdapter().getCount());
    }

    static int count(String table) {
        android.database.Cursor c = DatabaseHelper.database.rawQuery("select count(*) from " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}
