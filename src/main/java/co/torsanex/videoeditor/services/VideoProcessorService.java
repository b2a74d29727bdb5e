/*
 * Runs a video export on a worker thread while holding a wake lock, using the VideoManager kept by
 * the application object. It reports progress in two ways: local broadcasts (PRE_EXECUTE,
 * PROGRESS_UPDATE, then POST_EXECUTE or CANCELLED) and a foreground notification. A nested
 * receiver listens for a local CANCEL broadcast and stops the native export. The volatile
 * cancelled flag that receiver sets decides which final broadcast doWakefulWork sends. The steps
 * run in order: register the receiver, build the notification, announce the start, process,
 * unregister, then report.
 */
package co.torsanex.videoeditor.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;

import co.torsanex.videoeditor.AnalyticsApplication;
import co.torsanex.videoeditor.R;
import co.torsanex.videoeditor.activity.EditorActivity;
import co.torsanex.videoeditor.video.ProgressListener;
import co.torsanex.videoeditor.video.VideoManager;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.io.File;

import timber.log.Timber;

public class VideoProcessorService extends WakefulIntentService {

    private VideoManager videoManager;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Written by Receiver on the main thread and read on the worker thread after processVideo
     * returns, so volatile is needed for the write to be seen. Nothing in this class resets it to
     * false.
     */
    private volatile boolean cancelled = false;

    public VideoProcessorService() {
        super("VideoProcessorService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        videoManager = application.getVideoManager();
        // Without a VideoManager there is nothing to export, so the work ends before any receiver,
        // notification or broadcast is set up.
        if(videoManager == null) {
            Timber.d("can't be restarted");
            return;
        }

        // Registered before processing starts, so a CANCEL sent during processVideo reaches
        // stopProcessing. It is unregistered once processVideo returns.
        Receiver receiver = new Receiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("CANCEL"));

        setupNotification();

        LocalBroadcastManager.getInstance(this).sendBroadcast(createActionIntent("PRE_EXECUTE"));
        // Blocks this worker thread until the native export finishes or is stopped. It returns the
        // output path, or null when VideoManager caught a runtime error.
        String outputPath = videoManager.processVideo(new ProgressListener() {
                                                          @Override
                                                            protected void onProgress(int progress) {
                                                                Intent intent = createActionIntent("PROGRESS_UPDATE");
                                                                intent.putExtra("percent", progress);
                                                                LocalBroadcastManager.getInstance(VideoProcessorService.this).sendBroadcast(intent);

                                                                // Progress is a percent, so the bar maximum is 100.
                                                                // Each update reposts notice 1, the foreground
                                                                // notification.
                                                                notificationBuilder.setProgress(100, progress, false);
                                                                notificationManager.notify(1, notificationBuilder.build());
                                                            }
                                                      }
        );
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        Intent intentPost;
        // Success needs both no cancel and a non-null path. A cancelled run can still carry a
        // path, which is passed on so the listener can delete the partial file.
        if (!cancelled && outputPath != null) {
            intentPost = createActionIntent("POST_EXECUTE");
            attachOpenEditorIntent(outputPath);
            notificationBuilder.setContentText(getString(R.string.notification_complete)).setProgress(0, 0, false);
            // The completion notice uses id 42, separate from foreground id 1. setupNotification
            // clears it at the start of the next run.
            notificationManager.notify(42, notificationBuilder.build());
        } else {
            intentPost = createActionIntent("CANCELLED");
        }
        // Added in both branches, even when null, so listeners read the same key for either
        // outcome.
        intentPost.putExtra("outputPath", outputPath);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentPost);
    }

    /**
     * Must run before processVideo, because both the progress callback and the completion branch
     * use the two fields it sets.
     */
    private void setupNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationBuilder = new NotificationCompat.Builder(this);
        Intent notificationIntent = new Intent(this, EditorActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.dialog_message_process))
                .setSmallIcon(R.drawable.ic_stat_file)
                .setColor(getResources().getColor(R.color.accent))
                .setContentIntent(pendingIntent);
        // Promotes the service to the foreground with notice 1. Tapping that notice opens
        // EditorActivity with no extras.
        startForeground(1, notificationBuilder.build());
        notificationManager.cancel(42);
    }

    /**
     * Replaces the content intent, so tapping the completion notice opens EditorActivity on the
     * output file with its parent activities rebuilt as the back stack.
     */
    private void attachOpenEditorIntent(String outputPath) {
        if (outputPath != null) {
            Intent notificationIntent = new Intent(this, EditorActivity.class);
            notificationIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(outputPath)));
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(EditorActivity.class);
            stackBuilder.addNextIntent(notificationIntent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(resultPendingIntent);
        }
    }

    private Intent createActionIntent(String action) {
        // Receivers match on the action string alone. VideoProcessor's filter lists the four
        // actions this service sends.
        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("onReceive %s", intent.getAction());
            // Only CANCEL is acted on. The flag is set before the native loop stops, so that
            // doWakefulWork reports CANCELLED, and notice 1 is removed.
            if (intent.getAction().equals("CANCEL")) {
                cancelled = true;
                videoManager.stopProcessing();
                notificationManager.cancel(1);
            }
        }
    }
}
