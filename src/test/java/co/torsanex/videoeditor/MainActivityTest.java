/*
 * Drives MainActivity through Robolectric to check three things: the picker intent its button
 * starts, the rating prompt on resume, and what happens with the picker's result. Hits are read
 * back from the application's tracker, so every assertion about analytics goes through lastHit.
 */
package co.torsanex.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import co.torsanex.videoeditor.activity.EditorActivity;
import co.torsanex.videoeditor.activity.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns the newest hit; it throws if nothing has been sent yet, so call it only after an
     * event is expected.
     */
    private static Map<String, String> lastHit(Activity activity) {
        java.util.List<Map<String, String>> hits = ((AnalyticsApplication) activity.getApplication()).getTracker().getSentHits();
        return hits.get(hits.size() - 1);
    }

    @Test public void selectButtonOpensMediaChooserAndTracksIt() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The button with id show_ad_button is the one that opens the picker, per the assertions
        // below.
        activity.findViewById(R.id.show_ad_button).performClick();

        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, chooser.intent.getAction());
        assertEquals("video/*", chooser.intent.getType());
        // The test fixes this request code, so a result sent back with another code would not be
        // treated as a pick.
        assertEquals(101, chooser.requestCode);
        assertEquals("Action", lastHit(activity).get("category"));
        assertEquals("OpenMediaChooser", lastHit(activity).get("action"));
    }

    @Test public void ratingPromptShowsOnThirdResumeAndIsTracked() {
        // setup() already creates, starts and resumes once, so after the two pause/resume pairs
        // below the activity has resumed three times.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().resume();
        // After the second resume no hit at all must have been sent, not even one from startup.
        assertEquals(0, ((AnalyticsApplication) controller.get().getApplication()).getTracker().getSentHits().size());
        controller.pause().resume();
        assertEquals("Rating", lastHit(controller.get()).get("category"));
        assertEquals("show", lastHit(controller.get()).get("action"));
    }

    @Test public void pickedVideoOpensEditorAndCancelledPickDoesNothing() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Uri video = Uri.parse("file:///sdcard/clip.avi");

        activity.findViewById(R.id.show_ad_button).performClick();
        // Peek leaves the picker intent queued, so it can be handed back as the result's request.
        Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // Takes the picker intent off the queue, so the check below sees only what the cancelled
        // result started.
        shadowOf(activity).getNextStartedActivity();
        // A cancelled pick must start no further activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.show_ad_button).performClick();
        // The second picker intent is taken off the queue here, so the next one read is the
        // editor.
        chooser = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(video));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the picked uri unchanged in EXTRA_STREAM.
        assertEquals(video, editor.getParcelableExtra(Intent.EXTRA_STREAM));
        // MainActivity stays open behind the editor.
        assertFalse(activity.isFinishing());
    }
}
