package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network interstitial (the ad service is not rebuilt): no
 * network, no ad.
 */
public class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    /**
     * Empty here, while the real SDK displays an interstitial once one has loaded.
     */
    public void show() {
    }
}
