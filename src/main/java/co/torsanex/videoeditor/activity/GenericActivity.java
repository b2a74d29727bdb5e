/*
 * Shared base for the app's activities: analytics shortcuts, access to the application, the public
 * Movies directory as output location, and the video picking flow. openMediaChooser and
 * onActivityResult are paired by request code 101, and a picked video opens a new editor.
 */
package co.torsanex.videoeditor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import co.torsanex.videoeditor.AnalyticsApplication;

public class GenericActivity extends AppCompatActivity {

    public void trackEvent(String category, String action) {
        ((AnalyticsApplication) getApplication()).sendEvent(category, action);
    }


    protected void openMediaChooser() {
        Intent mediaChooser = new Intent(Intent.ACTION_PICK);
        mediaChooser.setType("video/*");
        startActivityForResult(mediaChooser, 101);
        trackEvent("Action", "OpenMediaChooser");
    }

    public AnalyticsApplication getAnalyticsApplication() {
        return (AnalyticsApplication) getApplication();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            onVideoSelected(data.getData());
        }
    }

    /**
     * When the picker was opened from an editor, that editor finishes first, so only the new one
     * stays open.
     */
    private void onVideoSelected(Uri selectedVideoLocation) {
        if (this instanceof EditorActivity) {
            finish();
        }
        EditorActivity.start(this, selectedVideoLocation);
    }

    protected String getMoviesPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath();
    }
}
