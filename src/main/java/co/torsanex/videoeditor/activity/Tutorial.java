/*
 * One-time guided hints over editor views: each named tutorial highlights a target view with a
 * title and text, then records in the activity's private preferences that it was shown, so it is
 * not shown again for that activity. Tapping the edit-mask hint dismisses it and moves on to the
 * save hint. Runtime failures while building a hint are caught and reported as analytics events
 * instead of crashing the screen.
 */
package co.torsanex.videoeditor.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import co.torsanex.videoeditor.AnalyticsApplication;
import co.torsanex.videoeditor.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class Tutorial {

    private Activity activity;
    /**
     * Last hint built, kept so dismiss can hide it; earlier ones are not tracked.
     */
    private ShowcaseView showcaseView;

    public Tutorial(Activity activity) {
        this.activity = activity;
    }

    public void showSaveTutorial() {
        showTutorial("saveVideo", R.id.action_save, R.string.tutorial_save_title, R.string.tutorial_save_text, null);
    }

    public void showFilterTutorial() {
        showTutorial("filter", R.id.filter_grayscale, R.string.tutorial_filter_title, R.string.tutorial_filter_text, null);
    }

    public void showEditMaskTutorial() {
        showTutorial("editMask",
                R.id.edit_mask,
                R.string.tutorial_edit_mask_title,
                R.string.tutorial_edit_mask_text, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        dismiss();
                        showSaveTutorial();
                    }
                });
    }

    /**
     * Does nothing when no hint is held; otherwise hides it and drops the reference.
     */
    public void dismiss() {
        if (showcaseView != null) {
            showcaseView.hide();
            showcaseView = null;
        }
    }

    private void showTutorial(final String name, int target, int title, int text, View.OnClickListener onClickListener) {
        try {
            SharedPreferences preferences = activity.getPreferences(Activity.MODE_PRIVATE);

            // Key such as tutorial.filter.displayed; a missing key means the hint has not been
            // shown yet.
            boolean displayed = preferences.getBoolean("tutorial." + name + ".displayed", false);

            if (!displayed) {
                ShowcaseView.Builder builder = new ShowcaseView.Builder(activity)
                        .setTarget(new ViewTarget(target, activity))
                        .setContentTitle(title)
                        .setContentText(text)
                        .hideOnTouchOutside();

                if (onClickListener != null) {
                    builder.setOnClickListener(onClickListener);
                }

                // The hint is built before the flag is written, so a failure while building it
                // leaves the flag unset and the hint is tried again next time.
                showcaseView = builder.build();

                ((AnalyticsApplication) activity.getApplication()).sendEvent("Tutorial", name);
                SharedPreferences.Editor editor = preferences.edit();

                editor.putBoolean("tutorial." + name + ".displayed", true);
                // commit writes the flag synchronously, so it is stored before this method
                // returns.
                editor.commit();
            }

        } catch (RuntimeException e) {
            // Any runtime failure is printed and reported as an event named with an Error suffix,
            // such as filterError.
            e.printStackTrace();
            ((AnalyticsApplication) activity.getApplication()).sendEvent("Tutorial", name + "Error");
        }
    }
}
