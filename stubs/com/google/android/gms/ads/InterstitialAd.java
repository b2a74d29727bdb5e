// Stand-in for the ad service's interstitial: no ad is ever served, so it is never loaded.
package com.google.android.gms.ads;

public class InterstitialAd {

    /**
     * Always false here, unlike the real one.
     */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad; with none loaded there is nothing to show. */
    public void show() {
    }
}
