// Stand-in for the analytics service: it makes trackers that keep and log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A new tracker, configured from the given xml resource. */
    public Tracker newTracker(int configResId) {
        // The xml resource is never read here, unlike the real library.
        return new Tracker(configResId);
    }
}
