/*
 * Renders one preview frame off the main thread while a non-cancelable spinner covers the screen,
 * then shows the result. The timestamp passed to execute goes to VideoManager.renderFrame. Back on
 * the main thread, the result either fills a plain ImageView or, for a CustomImageView, leads to a
 * layer mask built from the frame just rendered.
 */
package co.torsanex.videoeditor.tasks;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import co.torsanex.videoeditor.R;
import co.torsanex.videoeditor.activity.GenericActivity;
import co.torsanex.videoeditor.activity.Tutorial;
import co.torsanex.videoeditor.video.VideoManager;
import co.torsanex.videoeditor.views.CustomImageView;

public class PreviewProcessor extends AsyncTask<Long, Integer, Bitmap> {

    private VideoManager videoManager;
    private ImageView previewView;
    private ProgressDialog progressDialog;
    private GenericActivity activity;

    public PreviewProcessor(GenericActivity activity, VideoManager videoManager, ImageView videoPreview) {
        this.videoManager = videoManager;
        this.previewView = videoPreview;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(activity.getString(R.string.generating_preview));
        progressDialog.setMessage(activity.getString(R.string.task_progress));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    @Override
    protected Bitmap doInBackground(Long... timestamps) {
        // Only the first timestamp is used, in milliseconds. renderFrame returns null on failure.
        return videoManager.renderFrame(timestamps[0]);
    }

    @Override
    protected void onPostExecute(Bitmap preview) {
        if (preview == null) {
            Toast.makeText(activity, R.string.preview_failed, Toast.LENGTH_LONG).show();
        } else {
            // A CustomImageView shows the mask overlay instead of the frame bitmap.
            // createLayerMask sizes a new mask from the preview this render stored, so it has to
            // run after renderFrame.
            if (previewView instanceof CustomImageView) {
                ((CustomImageView) previewView).setLayerMask(videoManager.createLayerMask());
                ((CustomImageView) previewView).refreshMask();
                new Tutorial(activity).showEditMaskTutorial();
            } else {
                previewView.setImageBitmap(preview);
            }

            previewView.setVisibility(View.VISIBLE);
            previewView.bringToFront();
        }
        // Dismissed on both paths, since the user cannot cancel the dialog.
        progressDialog.dismiss();
    }
}
