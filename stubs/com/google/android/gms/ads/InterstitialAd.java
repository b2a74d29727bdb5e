// Stand-in for the ad service's interstitial: no ad is ever served, so it is never loaded.
package com.google.android.gms.ads;

public class InterstitialAd {

    /** Whether an ad is loaded: never. */
    public boolean a() {
        return false;
    }

    /** Shows the loaded ad; with none loaded there is nothing to show. */
    public void b() {
    }
}
