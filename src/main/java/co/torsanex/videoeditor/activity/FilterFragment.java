/*
 * Filter page of the editor: plays the video with standard controls, lets the user pick one filter
 * button at a time, and edits a mask over the frame. Pausing renders an asynchronous preview of
 * the current frame into the mask view when a filter is set, while playing hides that view again,
 * so filter clicks and mask menu actions pause playback to refresh the preview. The mask menu
 * items depend on the VideoManager's filter and on maskEditMode, and invalidateOptionsMenu re-runs
 * onPrepareOptionsMenu to bring them in line.
 */
package co.torsanex.videoeditor.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import co.torsanex.videoeditor.R;
import co.torsanex.videoeditor.tasks.PreviewProcessor;
import co.torsanex.videoeditor.video.Utils;
import co.torsanex.videoeditor.views.CustomImageView;
import co.torsanex.videoeditor.views.CustomVideoView;
import co.torsanex.videoeditor.views.FilterButton;

import timber.log.Timber;

public class FilterFragment extends EditorFragment {

    private CustomVideoView videoView;
    private CustomImageView maskView;
    private MediaController mediaController;
    /**
     * Source of truth for mask editing, because onPrepareOptionsMenu rewrites the edit item's
     * checked state from this field.
     */
    private boolean maskEditMode = false;

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.filter_overflow, menu);
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem itemEditMask = menu.findItem(R.id.edit_mask);
        itemEditMask.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                trackAction("Action", "editMask");
                // Flips edit mode from the item's checked state, then invalidateOptionsMenu
                // rebuilds the menu so the erase item appears or disappears with it.
                maskEditMode = !item.isChecked();
                item.setChecked(maskEditMode);
                maskView.setEditableMask(maskEditMode);
                Timber.d("edit click %b", item.isChecked());
                getActivity().invalidateOptionsMenu();
                // update mask preview
                pausePlayback();
                return true;
            }
        });

        MenuItem itemEraseMask = menu.findItem(R.id.erase_mask);
        itemEraseMask.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                trackAction("Action", "eraseMask");
                item.setChecked(!item.isChecked());
                Timber.d("erase checked %b", item.isChecked());
                // Checked means erase mode: the mask view stops filling and the outline eraser
                // icon is shown.
                if (item.isChecked()) {
                    item.setIcon(R.drawable.ic_eraser_outline_white);
                    maskView.setFillMode(false);
                } else {
                    item.setIcon(R.drawable.ic_eraser_white);
                    maskView.setFillMode(true);
                }
                pausePlayback();
                return true;
            }
        });
    }

    @Override public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem itemEraseMask = menu.findItem(R.id.erase_mask);
        Timber.d("prepare erase visible %b", maskEditMode);


        MenuItem itemEditMask = menu.findItem(R.id.edit_mask);
        // Edit mask is offered only once a filter has been chosen.
        itemEditMask.setVisible(getVideoManager().getFilter() != null);

        // Erase shows only in edit mode and only while the edit item itself is visible, so it
        // disappears when no filter is set.
        itemEraseMask.setVisible(maskEditMode && itemEditMask.isVisible());
        itemEditMask.setChecked(maskEditMode);

        maskView.setFillMode(true);

        if (maskEditMode) {
            itemEditMask.setIcon(R.drawable.ic_brush_white);
        } else {
            itemEditMask.setIcon(R.drawable.ic_brush_outline_white);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filter, container, false);

        videoView = (CustomVideoView) rootView.findViewById(R.id.videoView);
        // Needs a loaded VideoManager before the view is created; playback starts right away.
        videoView.setVideoPath(getVideoManager().getVideoPath());

        mediaController = new MediaController(container.getContext());
        mediaController.setMediaPlayer(videoView);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.start();

        maskView = (CustomImageView) rootView.findViewById(R.id.maskView);
        // The mask overlay stays hidden until a paused frame needs a preview.
        maskView.setVisibility(View.GONE);

        videoView.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {
            // While playing, the preview overlay is hidden and the video is raised above it.
            @Override public void onPlay() {
                maskView.setVisibility(View.INVISIBLE);
                videoView.bringToFront();
            }

            @Override public void onPause() {
                Timber.d("PAUSE %d", videoView.getCurrentPosition());
                // With a filter, the frame at the paused position is rendered into the mask view;
                // without one the raw video stays on top.
                if (getVideoManager().hasFilter()) {
                    PreviewProcessor processor = new PreviewProcessor((GenericActivity) getActivity(), getVideoManager(), maskView);
                    processor.execute(getCurrentPosition());
                } else {
                    maskView.setVisibility(View.INVISIBLE);
                    videoView.bringToFront();
                }
            }
        });

        return rootView;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Wired after onCreateView so getView returns the inflated layout; every FilterButton
        // found in it gets this listener.
        for (final FilterButton button : Utils.findViewsByClass((ViewGroup) getView(), FilterButton.class)) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Timber.d("filter click: %s", button.getFilter());
                    ((GenericActivity) getActivity()).trackEvent("Filter", button.getFilter());
                    // Unchecks every other button so at most one filter looks selected; the
                    // clicked button's own state is left to the button.
                    for (FilterButton otherButton : Utils.findViewsByClass((ViewGroup) getView(), FilterButton.class)) {
                        if (otherButton != button) {
                            otherButton.setChecked(false);
                        }
                    }

                    // apply filter and load video preview bitmap
                    getVideoManager().setFilter(button.getFilter());

                    // Pausing is what leads to a preview with the new filter, and invalidating the
                    // menu shows the edit-mask item now that a filter is set.
                    videoView.pause();
                    getActivity().invalidateOptionsMenu();
                }
            });
        }
        // Each tutorial is shown at most once, as tracked in the activity's preferences.
        new Tutorial(getActivity()).showFilterTutorial();
    }

    @Override protected void onSaveRequested() {
        // Playback is muted once saving has been requested.
        videoView.setAudioEnabled(false);
    }

    /**
     * Pauses only when playing but always hides the controller, so swipes and menu clicks never
     * leave the controls over the page.
     */
    public void pausePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        mediaController.hide();
    }

    /**
     * Position from the video view in milliseconds, used by the activity for the crop preview and
     * by the pause listener for the mask preview.
     */
    public long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }
}
