package com.mopub.mobileads;

import android.app.Activity;

/** Stand-in for MoPub's MoPubInterstitial: no ad is ever loaded, ready or shown. */
public class MoPubInterstitial {

    /** Told when a shown interstitial is dismissed (never happens here). */
    public interface InterstitialAdListener {

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private InterstitialAdListener listener;

    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Does nothing: there is no ad service here. */
    public void load() {
    }

    /** Always false: no ad is ever ready here. */
    public boolean isReady() {
        return false;
    }

    /** Shows nothing and returns false. */
    public boolean show() {
        return false;
    }

    /** Lets go of the listener. */
    public void destroy() {
        listener = null;
    }
}
