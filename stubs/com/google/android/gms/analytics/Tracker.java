// Stand-in for the analytics service's tracker: a sent hit is kept and logged, never uploaded.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final int configResId;
    private boolean exceptionReporting;
    private boolean autoActivityTracking;
    private final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    /** Turns automatic activity tracking on or off. */
    public void a(boolean enabled) {
        autoActivityTracking = enabled;
    }

    /** Turns exception reporting on or off. */
    public void b(boolean enabled) {
        // Only sets a flag here; the real call installs an uncaught exception handler.
        exceptionReporting = enabled;
    }

    public void send(Map<String, String> hit) {
        sentHits.add(hit);
        Log.i("Tracker", "hit " + hit);
    }

    public List<Map<String, String>> getSentHits() {
        return sentHits;
    }
}
