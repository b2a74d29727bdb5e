/*
 * Starts EditorActivity on a small test clip and checks, through its views, menu items and the
 * shared VideoManager, how it loads the uri, previews filters, paints the mask, crops, rotates,
 * shares, confirms leaving and shows its tutorial. AsyncTask work runs inline and only its posted
 * results wait for the main looper. For that reason most steps are followed by idle(). The static
 * helpers here are reused by SaveTest, so changing their behaviour changes both test classes.
 */
package co.torsanex.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.torsanex.videoeditor.AnalyticsApplication;
import co.torsanex.videoeditor.R;
import co.torsanex.videoeditor.video.Utils;
import co.torsanex.videoeditor.video.VideoManager;
import co.torsanex.videoeditor.video.Videos;
import co.torsanex.videoeditor.views.CustomVideoView;
import co.torsanex.videoeditor.views.FilterButton;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;

import org.bytedeco.opencv.global.opencv_core;
import org.bytedeco.opencv.opencv_core.Mat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    private File video;

    @Before public void setUp() throws Exception {
        // Background work runs inline; its results are posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The public Movies directory is created so that the activity has somewhere to write.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).mkdirs();
        // A ten-frame clip in app storage is the input every test starts from.
        video = Videos.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.avi"), 10);
    }

    /**
     * setup() runs create, start and resume, so the returned activity has finished loading the
     * video; saved sets the videoSaved extra.
     */
    static EditorActivity start(Uri uri, boolean saved) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).putExtra(Intent.EXTRA_STREAM, uri);
        return Robolectric.buildActivity(EditorActivity.class, intent.putExtra("videoSaved", saved)).setup().get();
    }

    static void idle() {
        // Long enough for a frame to lay the views out again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /**
     * Reads the VideoManager that the activity registered on the application; it is null when
     * loading failed.
     */
    static VideoManager manager(Activity activity) {
        return ((AnalyticsApplication) activity.getApplication()).getVideoManager();
    }

    static List<Map<String, String>> hits(Activity activity) {
        return ((AnalyticsApplication) activity.getApplication()).getTracker().getSentHits();
    }

    /**
     * Any matching hit counts, wherever it sits in the list.
     */
    static boolean sent(Activity activity, String category, String action) {
        for (Map<String, String> hit : hits(activity)) {
            if (category.equals(hit.get("category")) && action.equals(hit.get("action"))) return true;
        }
        return false;
    }

    static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Idles afterwards, so dialogs, posted results and layout changes from the item are in place
     * before the next check.
     */
    static void clickItem(Activity activity, int id) {
        menu(activity).performIdentifierAction(id, 0);
        idle();
    }

    /**
     * The "" filter selects the button with no filter attribute; a missing name fails the test at
     * once.
     */
    static FilterButton filterButton(Activity activity, String filter) {
        for (FilterButton button : Utils.findViewsByClass((ViewGroup) activity.findViewById(R.id.container), FilterButton.class)) {
            if (button.getFilter().equals(filter)) return button;
        }
        throw new AssertionError("no button for " + filter);
    }

    /** Drags a finger over the view between two points of the image it shows. */
    static void drag(ImageView view, float x1, float y1, float x2, float y2) {
        // The midpoint adds a move event between the two ends, so the stroke has a middle point;
        // for 10,10 to 50,40 it is 30,25.
        float[] points = {x1, y1, (x1 + x2) / 2, (y1 + y2) / 2, x2, y2};
        // Maps image pixel coordinates into view coordinates, so the same numbers work whatever
        // the image's scale and offset in the view.
        view.getImageMatrix().mapPoints(points);
        // All four events share one timestamp, so the test does not depend on timing.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, points[2], points[3], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, points[4], points[5], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, points[4], points[5], 0));
    }

    static Mat exported(VideoManager manager) {
        // Exports with a listener that ignores progress and reads back only the first frame of the
        // result.
        return Videos.read(manager.processVideo(Videos.IGNORED)).get(0);
    }

    @Test public void fileUriOpensTabsAndRegistersManager() {
        EditorActivity activity = start(Uri.fromFile(video), false);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        // Expects exactly two tabs, filter then trim, in that order.
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.filter), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.trim), tabs.getTabAt(1).getText());
        assertNotNull(tabs.getTabAt(0).getIcon());
        assertNotNull(tabs.getTabAt(1).getIcon());
        // A file uri is used as the video path directly, with no copy.
        assertEquals(video.getPath(), manager(activity).getVideoPath());
        // Without the videoSaved flag no snackbar is shown.
        assertNull(activity.findViewById(android.support.design.R.id.snackbar_text));
    }

    @Test public void contentUriIsCopiedToCache() throws Exception {
        Uri uri = Uri.parse("content://media/external/video/media/7");
        // The resolver serves the clip's bytes for this uri, so the content can be read even
        // though no file path is expected from it.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new FileInputStream(video));
        EditorActivity activity = start(uri, false);
        File copy = new File(manager(activity).getVideoPath());
        // The copy must land in the cache directory and match the source length byte for byte.
        assertEquals(activity.getCacheDir(), copy.getParentFile());
        assertEquals(video.length(), copy.length());
        // Falling back to the copy is reported as a pathError action.
        assertTrue(sent(activity, "Action", "pathError"));
    }

    @Test public void unreadableUriShowsErrorAndFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/video/media/404"));
        // Only create() runs here, because the activity is expected to finish during it.
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, intent).create().get();
        // No stream is registered for this uri, so it cannot be read and the editor closes itself.
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.error_load_video), ShadowToast.getTextOfLatestToast());
        // A failed load leaves no VideoManager on the application.
        assertNull(manager(activity));
    }

    @Test public void nullPickShowsErrorAndStartsNothing() {
        Activity activity = Robolectric.setupActivity(co.torsanex.videoeditor.activity.MainActivity.class);
        // The static start helper refuses a null uri: it shows the error toast and starts no
        // editor.
        EditorActivity.start(activity, null);
        assertEquals(activity.getString(R.string.error_load_video), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test public void savedVideoShowsSnackbar() {
        EditorActivity activity = start(Uri.fromFile(video), true);
        // The snackbar shows after posted work runs, so the looper must idle first.
        idle();
        View text = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.video_saved_info), ((android.widget.TextView) text).getText().toString());
    }

    @Test public void filterButtonsSetFilterAndShowMaskedPreview() {
        EditorActivity activity = start(Uri.fromFile(video), false);
        CustomVideoView videoView = (CustomVideoView) activity.findViewById(R.id.videoView);
        ImageView maskView = (ImageView) activity.findViewById(R.id.maskView);
        // The video view starts playing the file path as soon as the editor opens.
        assertEquals(ShadowVideoView.START, ((ShadowVideoView) org.robolectric.shadow.api.Shadow.extract(videoView)).getCurrentVideoState());
        assertEquals(video.getPath(), ((ShadowVideoView) org.robolectric.shadow.api.Shadow.extract(videoView)).getVideoPath());
        // Mask editing is hidden while no filter is chosen.
        assertFalse(menu(activity).findItem(R.id.edit_mask).isVisible());

        FilterButton none = filterButton(activity, "");
        FilterButton gray = filterButton(activity, "grayscale");
        // The buttons act as one group: checking grayscale unchecks the no-filter button.
        gray.performClick();
        idle();
        assertTrue(gray.isChecked());
        assertFalse(none.isChecked());
        assertEquals("grayscale", manager(activity).getFilter());
        // Choosing a filter pauses playback, so the still preview in the mask view is what the
        // user sees.
        assertFalse(videoView.isPlaying());
        assertEquals(View.VISIBLE, maskView.getVisibility());
        Bitmap preview = ((BitmapDrawable) maskView.getDrawable()).getBitmap();
        // The preview keeps the clip's width, so its pixels line up with the frame.
        assertEquals(Videos.WIDTH, preview.getWidth());
        int[] rgb = Videos.rgb(preview, 50, 20);
        // At x=50, y=20 the clip is expected to be blue (see VideoManagerTest); under grayscale
        // its red and blue channels must come within 30 of each other.
        assertTrue(Math.abs(rgb[0] - rgb[2]) < 30);
        assertTrue(menu(activity).findItem(R.id.edit_mask).isVisible());
        assertTrue(sent(activity, "Filter", "grayscale"));
        // The first filter choice also sends the mask-editing tutorial event.
        assertTrue(sent(activity, "Tutorial", "editMask"));

        none.performClick();
        idle();
        assertTrue(none.isChecked());
        assertFalse(gray.isChecked());
        // Going back to no filter hides the mask view; INVISIBLE keeps its layout space.
        assertEquals(View.INVISIBLE, maskView.getVisibility());
    }

    @Test public void failedPreviewShowsError() {
        EditorActivity activity = start(Uri.fromFile(video), false);
        // Deleting the input after loading makes the next preview render fail.
        video.delete();
        filterButton(activity, "grayscale").performClick();
        idle();
        assertEquals(activity.getString(R.string.preview_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test public void brushPaintsMaskAndEraserErasesIt() {
        EditorActivity activity = start(Uri.fromFile(video), false);
        ImageView maskView = (ImageView) activity.findViewById(R.id.maskView);
        filterButton(activity, "grayscale").performClick();
        idle();
        // This Mat is read again after the drags, so the test relies on it being the same mask the
        // view paints into.
        Mat mask = manager(activity).createLayerMask().getMask();

        // Before edit_mask is checked, a drag over the view must paint nothing.
        drag(maskView, 10, 10, 50, 40);
        assertEquals(0, opencv_core.countNonZero(mask));

        clickItem(activity, R.id.edit_mask);
        assertTrue(menu(activity).findItem(R.id.edit_mask).isChecked());
        // With painting on, the eraser item appears.
        assertTrue(menu(activity).findItem(R.id.erase_mask).isVisible());
        drag(maskView, 10, 10, 50, 40);
        idle();
        // The stroke from 10,10 to 50,40 leaves nonzero mask pixels.
        assertTrue(opencv_core.countNonZero(mask) > 0);
        // The view shows the preview again: the original red under the stroke.
        assertTrue(Videos.rgb(((BitmapDrawable) maskView.getDrawable()).getBitmap(), 30, 25)[0] > 200);

        // In eraser mode the same stroke clears every pixel it had painted, back to zero.
        clickItem(activity, R.id.erase_mask);
        drag(maskView, 10, 10, 50, 40);
        assertEquals(0, opencv_core.countNonZero(mask));
    }

    @Test public void trimTabShowsFrameAndDragStoresCrop() {
        EditorActivity activity = start(Uri.fromFile(video), false);
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        // Page 1 of the pager is the trim tab; idling lets it lay out and show the frame.
        idle();
        ImageView cropView = (ImageView) activity.findViewById(R.id.cropImageView);
        Bitmap frame = ((BitmapDrawable) cropView.getDrawable()).getBitmap();
        assertEquals(Videos.WIDTH, frame.getWidth());
        // The crop view shows the whole frame at the clip's own size.
        assertEquals(Videos.HEIGHT, frame.getHeight());

        drag(cropView, 8, 8, 40, 32);
        Mat out = exported(manager(activity));
        // A drag from 8,8 to 40,32 stores a crop of 32 by 24 pixels; each side may be off by one.
        assertEquals(32, out.cols(), 1);
        assertEquals(24, out.rows(), 1);
    }

    @Test public void rotationsAddUp() {
        EditorActivity activity = start(Uri.fromFile(video), false);
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        idle();
        clickItem(activity, R.id.rotate_right);
        Bitmap turned = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.cropImageView)).getDrawable()).getBitmap();
        // A right turn swaps the sides, so the shown frame is HEIGHT pixels wide.
        assertEquals(Videos.HEIGHT, turned.getWidth());
        clickItem(activity, R.id.rotate_left);
        // Right then left adds up to no turn: the red left side is still at x=8 (channel 2 is red
        // in BGR order).
        assertTrue(Videos.bgr(exported(manager(activity)), 8, 20)[2] > 200);

        clickItem(activity, R.id.rotate_right);
        clickItem(activity, R.id.rotate_right);
        // Two more right turns make 180 degrees, so the width is back to WIDTH and the red half is
        // now on the right, at x=56.
        Mat upsideDown = exported(manager(activity));
        assertEquals(Videos.WIDTH, upsideDown.cols());
        assertTrue(Videos.bgr(upsideDown, 56, 20)[2] > 200);
    }

    @Test public void shareCarriesTheVideoAndSelectReplacesTheEditor() throws Exception {
        EditorActivity activity = start(Uri.fromFile(video), false);
        // The share provider hands its intent to its (package-private) chooser model.
        java.lang.reflect.Method get = Class.forName("android.support.v7.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
        // Reflection reaches the chooser model's static get method, which is not public.
        get.setAccessible(true);
        // The model is looked up by the default share history file name, the same one the share
        // provider uses.
        Object model = get.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        java.lang.reflect.Method getIntent = model.getClass().getMethod("getIntent");
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(model);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share intent sends the opened video's own uri.
        assertEquals(Uri.fromFile(video), share.getParcelableExtra(Intent.EXTRA_STREAM));

        clickItem(activity, R.id.action_select);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, chooser.getAction());
        // Picking a new video from inside the editor finishes this editor and starts a new one for
        // the pick.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertTrue(activity.isFinishing());
        assertEquals(EditorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void leavingAsksForConfirmation() {
        EditorActivity activity = start(Uri.fromFile(video), false);
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels leaving, so the activity stays.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        // The toolbar's home item asks the same question as the back key.
        clickItem(activity, android.R.id.home);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming with the positive button finishes the editor.
        assertTrue(activity.isFinishing());
    }

    @Test public void filterHintShowsOnce() {
        EditorActivity activity = start(Uri.fromFile(video), false);
        // The first launch sends the filter tutorial event and records it in the activity's
        // preferences.
        assertTrue(sent(activity, "Tutorial", "filter"));
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("tutorial.filter.displayed", false));
        // Hits from the first launch are skipped by starting the check from this index.
        int before = hits(activity).size();
        start(Uri.fromFile(video), false);
        // A second launch of the editor, which reads the same preferences, must send no tutorial
        // event at all.
        for (Map<String, String> hit : hits(activity).subList(before, hits(activity).size())) {
            assertFalse("Tutorial".equals(hit.get("category")));
        }
    }
}
