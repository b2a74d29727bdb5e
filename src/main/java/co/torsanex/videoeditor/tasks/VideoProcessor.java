/*
 * Connects an activity to VideoProcessorService through local broadcasts. Constructing it
 * registers it for the service's four actions, and startProcessingService then queues the export.
 * PRE_EXECUTE shows a horizontal progress dialog whose cancel button broadcasts CANCEL back to the
 * service, and PROGRESS_UPDATE moves the bar. POST_EXECUTE or CANCELLED unregisters the receiver
 * and closes the dialog before handling the result.
 */
package co.torsanex.videoeditor.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import co.torsanex.videoeditor.R;
import co.torsanex.videoeditor.activity.EditorActivity;
import co.torsanex.videoeditor.activity.GenericActivity;
import co.torsanex.videoeditor.services.VideoProcessorService;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.io.File;

import timber.log.Timber;

public class VideoProcessor extends BroadcastReceiver {
    private ProgressDialog progressDialog;
    private GenericActivity activity;

    public VideoProcessor(GenericActivity activity) {
        this.activity = activity;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PRE_EXECUTE");
        intentFilter.addAction("PROGRESS_UPDATE");
        intentFilter.addAction("POST_EXECUTE");
        intentFilter.addAction("CANCELLED");
        // Registration is tied to construction, so an instance receives one run's events until a
        // final action unregisters it.
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(this, intentFilter);
    }

    protected void showProgressDialog() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(activity.getString(R.string.generating_preview));
        progressDialog.setMessage(activity.getString(R.string.dialog_message_process));
        // Back and outside touches do not close it, so the negative button is the only way for the
        // user to stop the export.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.dialog_menu_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The service's own receiver acts on this and answers with CANCELLED, which
                // handleCancelled then processes.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("CANCEL"));
            }
        });
        progressDialog.show();
    }

    protected void updateProgress(Integer percent) {
        // Ignores updates that arrive before PRE_EXECUTE has created the dialog.
        if (progressDialog != null) {
            progressDialog.setProgress(percent);
        }
    }

    /**
     * CANCELLED covers both a user cancel and a failed export. Like handleSaved, it assumes
     * PRE_EXECUTE already created the dialog. A null path means there is no output file to delete.
     */
    protected void handleCancelled(String outputPath) {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
        progressDialog.dismiss();
        if (outputPath == null) {
            activity.trackEvent("VideoProcessor", "cancelFailed");
        } else {
            Timber.d("onCancelled: %s", outputPath);
            File outputFile = new File(outputPath);
            // Removes the output file, which a stopped export may have left partly written. The
            // result is only logged.
            boolean deleted = outputFile.delete();
            Timber.d("deleted: %b", deleted);
            activity.trackEvent("VideoProcessor", "cancel");
        }
    }

    protected void handleSaved(String outputFile) {
        activity.trackEvent("VideoProcessor", "saved");
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
        progressDialog.dismiss();
        if (outputFile != null) {
            // Asks the media scanner to index the new file. This activity is then replaced by an
            // EditorActivity opened on the output.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputFile))));
            activity.finish();
            EditorActivity.start(activity, Uri.fromFile(new File(outputFile)), true);
        } else {
            activity.trackEvent("VideoProcessor", "savedError");
            Toast.makeText(activity, R.string.saved_failed, Toast.LENGTH_LONG).show();
        }
    }

    public void startProcessingService() {
        // Queues the work through the wakeful helper, which takes a wake lock before the service
        // starts. The application context is used rather than the activity.
        WakefulIntentService.sendWakefulWork(activity.getApplicationContext(), VideoProcessorService.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("onReceive %s", intent.getAction());
        if (intent.getAction().equals("PRE_EXECUTE")) {
            showProgressDialog();
        } else if (intent.getAction().equals("PROGRESS_UPDATE")) {
            updateProgress(intent.getIntExtra("percent", 0));
        } else if (intent.getAction().equals("POST_EXECUTE")) {
            handleSaved(intent.getStringExtra("outputPath"));
        } else if (intent.getAction().equals("CANCELLED")) {
            String outputPath = null;
            // The service always sets this extra, though its value may be null.
            if (intent.hasExtra("outputPath")) {
                outputPath = intent.getStringExtra("outputPath");
            }
            handleCancelled(outputPath);
        }
    }
}
