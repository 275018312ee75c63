/*
 * Shows a station-status web page in a zoomable WebView under a toolbar with an up arrow, and puts
 * an interstitial ad in front of leaving the screen. onCreate starts loading the ad before
 * building the layout. The back button and the toolbar's home item both show the ad if it is
 * ready, or else leave at once. Dismissing the ad calls back into onAdDismissed, which leaves the
 * screen. The interstitial field is set only in onCreate and released in onDestroy.
 */
package cl.talvatra.metroapp.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import cl.talvatra.metroapp.R;
import cl.talvatra.metroapp.ads.InterstitialListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mopub.mobileads.MoPubInterstitial;

import kotlin.Unit;

public class StatusByStationActivity extends AppCompatActivity {
    private MoPubInterstitial interstitial;

    /**
     * Passed to the ad listener as the dismiss callback; it returns Unit so it fits a Kotlin
     * function type.
     */
    private Unit onAdDismissed() {
        goBackSafely();
        return Unit.INSTANCE;
    }

    private void loadInterstitialAd() {
        interstitial = new MoPubInterstitial(this, "YOUR_MOPUB_AD_UNIT_ID");

        InterstitialListener listener = new InterstitialListener(this, this::onAdDismissed);
        interstitial.setInterstitialAdListener(listener);
        interstitial.load();
    }

    /**
     * Calls the superclass directly rather than onBackPressed, so a dismissed ad does not trigger
     * the ad check again and show the ad a second time. A NullPointerException thrown there is
     * reported to Crashlytics instead of crashing the app.
     */
    private void goBackSafely() {
        try {
            super.onBackPressed();
        } catch (NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // When the ad is shown, the screen stays open until the ad is dismissed and onAdDismissed
        // runs.
        if (interstitial.isReady()) {
            interstitial.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        loadInterstitialAd();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_by_station);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setTitle(null);
        }

        WebView webViewStationStatus = findViewById(R.id.webViewStationStatus);
        webViewStationStatus.loadUrl("https://www.metro.cl/tu-viaje/estado-red");
        webViewStationStatus.getSettings().setBuiltInZoomControls(true);
        webViewStationStatus.getSettings().setSupportZoom(true);
        webViewStationStatus.getSettings().setUseWideViewPort(true);
    }

    @Override
    protected void onDestroy() {
        interstitial.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through the same ad check as the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
