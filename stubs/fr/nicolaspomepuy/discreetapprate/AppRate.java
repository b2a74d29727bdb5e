// Stand-in for the rating prompt library: it counts launches and, once due, shows a small rate
// bar over the activity that opens the store page when clicked.
package fr.nicolaspomepuy.discreetapprate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRate {

    private static final String PREFERENCES = "apprate";
    private static final String LAUNCHES = "launches";
    private static final String DONE = "done";

    private final Activity activity;
    private final SharedPreferences preferences;
    private boolean fromTop;
    private int launchesBeforeShowing;
    private OnShowListener listener;

    private AppRate(Activity activity) {
        this.activity = activity;
        this.preferences = activity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
    }

    public static AppRate with(Activity activity) {
        return new AppRate(activity);
    }

    /** Shows the bar at the top of the screen instead of the bottom. */
    public AppRate a(boolean fromTop) {
        this.fromTop = fromTop;
        return this;
    }

    /** The number of launches before the bar shows. */
    public AppRate a(int launchesBeforeShowing) {
        this.launchesBeforeShowing = launchesBeforeShowing;
        return this;
    }

    public AppRate a(OnShowListener listener) {
        this.listener = listener;
        return this;
    }

    /** Counts this launch and shows the bar when it is due and was neither clicked nor dismissed. */
    public void a() {
        int launches = preferences.getInt(LAUNCHES, 0) + 1;
        preferences.edit().putInt(LAUNCHES, launches).apply();
        if (launches >= launchesBeforeShowing && !preferences.getBoolean(DONE, false)) {
            show();
        }
    }

    private void show() {
        final LinearLayout bar = new LinearLayout(activity);
        bar.setBackgroundColor(Color.DKGRAY);
        TextView rate = new TextView(activity);
        rate.setText("Rate this app");
        rate.setTextColor(Color.WHITE);
        rate.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        rate.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                close(bar);
                Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                try {
                    activity.startActivity(store);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                if (listener != null) listener.b();
            }
        });
        TextView close = new TextView(activity);
        close.setText("X");
        close.setTextColor(Color.WHITE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                close(bar);
                if (listener != null) listener.a();
            }
        });
        bar.addView(rate);
        bar.addView(close);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                fromTop ? Gravity.TOP : Gravity.BOTTOM);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(bar, params);
        if (listener != null) listener.a(this, bar);
    }

    private void close(View bar) {
        preferences.edit().putBoolean(DONE, true).apply();
        ((ViewGroup) bar.getParent()).removeView(bar);
    }

    public interface OnShowListener {
        /** The bar is shown. */
        void a(AppRate instance, View view);

        /** The bar is dismissed. */
        void a();

        /** The bar is clicked. */
        void b();
    }
}
