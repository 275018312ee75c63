package cl.talvatra.metroapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cl.talvatra.metroapp.MetroAppApplication;
import cl.talvatra.metroapp.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ArmageddonActivity extends Activity {

    /**
     * The tracker is set in onCreate and reused by openPlayStore for the click event.
     */
    private Tracker t;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MetroAppApplication application = (MetroAppApplication) getApplication();
        t = application.getTracker(MetroAppApplication.TrackerName.APP_TRACKER);
        t.setScreenName(this.getClass().getSimpleName());
        t.send(new HitBuilders.AppViewBuilder().build());

        setContentView(R.layout.armageddon_layout);

        TextView shameless_selfpromotion = (TextView) findViewById(R.id.textViewArmageddonTitulo);
        shameless_selfpromotion.setText(R.string.shameless_selfpromotion);
    }

    public void openPlayStore(View view) {
        if (t != null) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("Marketing")
                    .setAction("Open Play Store")
                    .setLabel("Vamos al cine:" + view.getTag())
                    .build());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=cl.talvatra.appcine"));
        startActivity(intent);
    }
}
