/*
 * Application-wide holder for one lazily created analytics tracker and for the VideoManager of the
 * video being edited, which activities and fragments reach through getApplication(). Events are
 * built from a category and action, with an optional label and value, and sent through that shared
 * tracker.
 */
package co.torsanex.videoeditor;

import android.app.Application;

import co.torsanex.videoeditor.video.VideoManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {

    private Tracker tracker;
    private VideoManager videoManager;

    /**
     * Synchronized so that concurrent first calls create only one tracker; every later call
     * returns the cached instance.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.app_tracker);
            tracker.b(true);
            tracker.a(true);
        }
        return tracker;
    }

    public void sendEvent(String category, String action) {
        sendEvent(category, action, null, null);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(category, action);
        // A null label or value is left out of the hit, not sent as empty.
        if (label != null) builder.setLabel(label);
        if (value != null) builder.setValue(value);
        getTracker().send(builder.build());
    }

    @Override public void onCreate() {
        super.onCreate();
    }

    public VideoManager getVideoManager() {
        return videoManager;
    }

    public void setVideoManager(VideoManager videoManager) {
        this.videoManager = videoManager;
    }
}
