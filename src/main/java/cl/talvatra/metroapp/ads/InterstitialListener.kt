package cl.talvatra.metroapp.ads

import android.app.Activity
import com.mopub.mobileads.MoPubInterstitial

/**
 * Listens to an interstitial shown over [activity] and runs [onDismissed] once it is closed.
 */
class InterstitialListener(
    private val activity: Activity,
    private val onDismissed: () -> Unit
) : MoPubInterstitial.InterstitialAdListener {

    override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
        onDismissed()
    }
}
