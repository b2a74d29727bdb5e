/*
 * Base class for the editor pages: turns on the options menu, adds the shared share, save and
 * select-video items, and gives subclasses access to analytics and to the VideoManager held by the
 * application. Saving starts background processing and then calls the onSaveRequested hook, which
 * subclasses override.
 */
package co.torsanex.videoeditor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import co.torsanex.videoeditor.AnalyticsApplication;
import co.torsanex.videoeditor.R;
import co.torsanex.videoeditor.tasks.VideoProcessor;
import co.torsanex.videoeditor.video.VideoManager;

import java.io.File;

public class EditorFragment extends Fragment {

    protected ShareActionProvider shareActionProvider;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for the fragment and none of its menu
        // items appear.
        setHasOptionsMenu(true);
    }

    protected void trackAction(String category, String action) {
        ((GenericActivity) getActivity()).trackEvent(category, action);
    }

    protected void openMediaChooser() {
        ((GenericActivity) getActivity()).openMediaChooser();
    }

    /**
     * Reads the application's current manager on every call; it is null until the activity has
     * loaded a video.
     */
    public VideoManager getVideoManager() {
        return ((AnalyticsApplication) getActivity().getApplication()).getVideoManager();
    }

    /**
     * Empty hook, run right after processing has been started by the save item.
     */
    protected void onSaveRequested() {
    }

    protected void updateShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getVideoManager().getVideoPath())));
        shareActionProvider.setShareIntent(shareIntent);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.editor, menu);

        MenuItem itemShare = menu.findItem(R.id.action_share);
        // The provider must be set before updateShareIntent, which calls setShareIntent on it.
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(itemShare);
        updateShareIntent();

        MenuItem itemSave = menu.findItem(R.id.action_save);
        itemSave.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                trackAction("Action", "saveVideo");
                // Processing is started before the hook, so a subclass hook runs with the service
                // already requested.
                new VideoProcessor((GenericActivity) getActivity()).startProcessingService();
                EditorFragment.this.onSaveRequested();
                return true;
            }
        });

        MenuItem itemSelect = menu.findItem(R.id.action_select);
        itemSelect.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                openMediaChooser();
                return true;
            }
        });
    }
}
