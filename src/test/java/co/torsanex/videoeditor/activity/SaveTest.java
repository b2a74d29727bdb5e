/*
 * Runs the save path end to end. The editor's save item starts VideoProcessorService, the test
 * runs that service's queued work on its own looper, and then it checks the output file, the
 * progress dialog, the notification, the broadcast and the editor that opens next. Two more tests
 * cover cancelling during the export and an export whose input has disappeared. The editor helpers
 * come from EditorActivityTest, so their idle and drag behaviour applies here too.
 */
package co.torsanex.videoeditor.activity;

import static co.torsanex.videoeditor.activity.EditorActivityTest.clickItem;
import static co.torsanex.videoeditor.activity.EditorActivityTest.drag;
import static co.torsanex.videoeditor.activity.EditorActivityTest.filterButton;
import static co.torsanex.videoeditor.activity.EditorActivityTest.idle;
import static co.torsanex.videoeditor.activity.EditorActivityTest.sent;
import static co.torsanex.videoeditor.activity.EditorActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import co.torsanex.videoeditor.R;
import co.torsanex.videoeditor.services.VideoProcessorService;
import co.torsanex.videoeditor.video.Videos;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.bytedeco.opencv.opencv_core.Mat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    private File movies;

    @Before public void setUp() {
        // As in EditorActivityTest, AsyncTask background work runs inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // The export writes its result to this public Movies directory, which is created before
        // each test.
        movies.mkdirs();
    }

    /** Starts the service the save item asked for; its work runs on the service's own thread. */
    private static Looper startService() throws Exception {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The save item must have started exactly this service.
        assertEquals(VideoProcessorService.class.getName(), started.getComponent().getClassName());
        // startCommand hands the intent to the IntentService, which queues it on its own worker
        // looper rather than running it here.
        IntentService service = Robolectric.buildService(VideoProcessorService.class, started).create().startCommand(0, 1).get();
        // The worker looper is a private field of IntentService, read by reflection so the test
        // can decide when the queued work runs.
        Field looper = IntentService.class.getDeclaredField("mServiceLooper");
        looper.setAccessible(true);
        return (Looper) looper.get(service);
    }

    @Test public void saveExportsEditedVideoAndOpensIt() throws Exception {
        EditorActivity activity = start(Uri.fromFile(Videos.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.avi"), 10)), false);
        filterButton(activity, "grayscale").performClick();
        idle();
        clickItem(activity, R.id.edit_mask);
        ImageView maskView = (ImageView) activity.findViewById(R.id.maskView);
        // The stroke from 2,2 to 20,45 paints a strip down the left side of the frame, so that
        // area keeps its original colour.
        drag(maskView, 2, 2, 20, 45);

        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        idle();
        // One right turn moves that left strip to the top of the frame.
        clickItem(activity, R.id.rotate_right);
        ImageView cropView = (ImageView) activity.findViewById(R.id.cropImageView);
        // The crop from 0,0 to 48,48 is drawn on the turned frame and sets the output size.
        drag(cropView, 0, 0, 48, 48);

        clickItem(activity, R.id.action_save);
        // Runs the export on the worker looper, then idles the main looper so the results posted
        // from it are handled.
        shadowOf(startService()).idle();
        idle();

        // The output keeps the input's file name inside Movies.
        File output = new File(movies, "clip.avi");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog reached 100 and was then dismissed.
        assertEquals(100, dialog.getProgress());
        assertFalse(dialog.isShowing());
        List<Intent> broadcasts = shadowOf(activity).getBroadcastIntents();
        // The newest broadcast carries the output file's uri.
        assertEquals(Uri.fromFile(output), broadcasts.get(broadcasts.size() - 1).getData());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id 42 is the one the test expects the service to post.
        assertNotNull(shadowOf(notifications).getNotification(42));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(output), next.getParcelableExtra(Intent.EXTRA_STREAM));
        // The new editor opens the saved file and is flagged as saved, which makes it show the
        // snackbar.
        assertTrue(next.getBooleanExtra("videoSaved", false));

        Mat frame = Videos.read(output.getPath()).get(0);
        // The frame is 48 by 48, each side within one pixel.
        assertEquals(48, frame.cols(), 1);
        assertEquals(48, frame.rows(), 1);
        // The left strip, turned to the top, shows the original red under the mask; the rest is gray.
        int[] masked = Videos.bgr(frame, 24, 5);
        assertTrue(masked[2] > 200 && masked[0] < 60);
        // At y=44, outside the mask, the grayscale filter has brought red and blue within 30 of
        // each other.
        int[] filtered = Videos.bgr(frame, 24, 44);
        assertTrue(Math.abs(filtered[0] - filtered[2]) < 30);
    }

    @Test public void cancelStopsExportAndDeletesPartialFile() throws Exception {
        File input = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.avi");
        // Large frames, so that the export outlasts the dialog's reaction by far.
        EditorActivity activity = start(Uri.fromFile(Videos.write(input, 300, 1280, 720)), false);
        filterButton(activity, "grayscale").performClick();
        idle();
        clickItem(activity, R.id.action_save);
        // This is the dialog that is showing before the save runs; the loop below waits until a
        // newer one replaces it.
        android.app.Dialog preview = ShadowDialog.getLatestDialog();
        // The service is started here, but its worker looper is not run until after the cancel
        // click.
        Looper worker = startService();
        // Idles the main looper until a new dialog, the progress dialog, becomes the latest.
        while (ShadowDialog.getLatestDialog() == preview) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The cancel click is handled on the main thread before the worker's queued export runs.
        idle();
        shadowOf(worker).idle();
        idle();

        assertTrue(sent(activity, "VideoProcessor", "cancel"));
        // After a cancel no file is left in Movies under the input's name.
        assertFalse(new File(movies, "clip.avi").exists());
        // A cancelled save keeps the editor open.
        assertFalse(activity.isFinishing());
    }

    @Test public void failedExportIsReportedAsCancelFailed() throws Exception {
        File input = Videos.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.avi"), 10);
        EditorActivity activity = start(Uri.fromFile(input), false);
        clickItem(activity, R.id.action_save);
        // The input is deleted after the save starts the service but before its work runs, so the
        // export cannot read it.
        input.delete();
        shadowOf(startService()).idle();
        idle();

        // A failed export is reported with the cancelFailed action and never as saved.
        assertTrue(sent(activity, "VideoProcessor", "cancelFailed"));
        assertFalse(sent(activity, "VideoProcessor", "saved"));
        assertFalse(activity.isFinishing());
    }
}
