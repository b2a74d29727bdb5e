/*
 * Crop page of the editor: shows a preview frame in a cropping view and pushes each change into
 * the shared VideoManager. A finished touch stores the current crop rectangle, the rotate menu
 * items turn the view and add to a running angle, and generatePreview, called by the activity when
 * this page is selected, loads the frame at a given playback position into the crop view.
 */
package co.torsanex.videoeditor.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import co.torsanex.videoeditor.R;
import co.torsanex.videoeditor.tasks.PreviewProcessor;

import com.isseiaoki.simplecropview.CropImageView;

import timber.log.Timber;

public class CropFragment extends EditorFragment {

    private CropImageView cropView;
    /**
     * Running sum in degrees, never wrapped to 0..359: two right turns then one left give 90, four
     * right turns give 360, one left turn gives -90.
     */
    private int rotation = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_crop, container, false);
        cropView = (CropImageView) rootView.findViewById(R.id.cropImageView);

        // on touch, store crop rect
        cropView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP stores the rectangle, so the crop is saved once per finished
                // gesture rather than on every move.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Timber.d("store crop rect ");
                    getVideoManager().setCropRect(cropView.getActualCropRect());
                }
                // Returning false leaves the event unconsumed, so the crop view still handles the
                // drag itself.
                return false;
            }
        });

        return rootView;
    }

    /**
     * Runs a PreviewProcessor asynchronously, so the crop view is filled later, not when this
     * returns; cropView must already exist, so onCreateView has to have run.
     */
    public void generatePreview(long timestamp) {
        PreviewProcessor processor = new PreviewProcessor((GenericActivity) getActivity(), getVideoManager(), cropView);
        processor.execute(timestamp);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.crop_overflow, menu);
        // The crop overflow items are inflated before super adds the shared share, save and select
        // items.
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem itemRotateRight = menu.findItem(R.id.rotate_right);
        itemRotateRight.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                trackAction("Action", "rotateRight");
                cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                rotate(90);
                return true;
            }
        });

        MenuItem itemRotateLeft = menu.findItem(R.id.rotate_left);
        itemRotateLeft.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                trackAction("Action", "rotateLeft");
                // A left turn is applied to the view as 270 degrees clockwise but recorded as -90,
                // so the stored angle can go negative.
                cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_270D);
                rotate(-90);
                return true;
            }
        });
    }

    /**
     * The VideoManager always receives the accumulated total, not the single step.
     */
    private void rotate(int degrees) {
        rotation += degrees;
        getVideoManager().setRotation(rotation);
    }
}
