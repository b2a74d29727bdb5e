/*
 * Lets the user paint or erase a LayerMask with a finger and shows the mask as this view's image.
 * While mask editing is on, each touch is mapped from view coordinates into image coordinates
 * through the inverse of the image matrix rebuilt in onLayout. Consecutive mapped points are
 * joined by a drawn or erased line, chosen by fillMode. After each handled event the mask is
 * rendered to a bitmap and set on the view through the hosting Activity's UI thread, so the view's
 * context must be an Activity.
 */
package co.torsanex.videoeditor.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import co.torsanex.videoeditor.video.LayerMask;

import timber.log.Timber;

public class CustomImageView extends ImageView {

    private LayerMask layerMask;

    /**
     * -1 marks that the current stroke has no previous point yet, so the first event of a stroke
     * only records its point; a mapped point with a negative coordinate has the same effect on the
     * event after it.
     */
    private int lastX = -1;
    private int lastY = -1;

    private boolean fillMode = true;

    private float[] touchPoint = new float[] {0, 0};

    private Matrix inverseMatrix;

    private boolean editableMask = false;

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to other handlers while editing is off.
                if (!editableMask) {
                    return false;
                }

                Timber.d("onTouch action %d, x: %f, y: %f, pressure: %f, size: %f", event.getAction(), event.getX(), event.getY(), event.getPressure(), event.getSize());

                // A new stroke starts here: clearing the previous point stops a line from joining
                // the last stroke's final point to this one, and the parent is kept from taking
                // over the rest of the gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastX = -1;
                    lastY = -1;
                    disallowParentIntercept();
                }

                if (layerMask != null) {
                    updateTouchPoint(event);

                    // Example: with an image matrix that only scales by 2, a touch at (100, 50)
                    // maps to image point (50, 25), which is what the mask is drawn at.
                    int x = Math.round(touchPoint[0]);
                    int y = Math.round(touchPoint[1]);

                    if (lastX >= 0 && lastY >= 0) {
                        if (fillMode) {
                            layerMask.drawLine(x, y, lastX, lastY, event.getPressure(), event.getSize(), getMeasuredWidth());
                        } else {
                            layerMask.eraseLine(x, y, lastX, lastY, event.getPressure(), event.getSize(), getMeasuredWidth());
                        }
                    }

                    refreshMask();

                    // Saved after drawing so the next move event continues the line from this
                    // point.
                    lastX = x;
                    lastY = y;
                }
                return true;
            }
        });
    }

    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Needs onLayout to have set inverseMatrix first; before that it is null.
     */
    private void updateTouchPoint(MotionEvent event) {
        touchPoint[0] = event.getX();
        touchPoint[1] = event.getY();

        // Map view coordinates into image coordinates
        inverseMatrix.mapPoints(touchPoint);
    }

    public void refreshMask() {
        showBitmapOnUiThread(layerMask.toBitmap());
    }

    /**
     * The cast means a non-Activity context fails here; posting through the Activity lets
     * refreshMask be called from threads other than the UI thread.
     */
    private void showBitmapOnUiThread(final Bitmap bitmap) {
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(bitmap);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilt on every layout, once the image matrix follows the view's new size.
        inverseMatrix = new Matrix();
        getImageMatrix().invert(inverseMatrix);
    }


    public void setLayerMask(LayerMask layerMask) {
        this.layerMask = layerMask;
    }

    public void setFillMode(boolean fillMode) {
        this.fillMode = fillMode;
    }

    public void setEditableMask(boolean editableMask) {
        this.editableMask = editableMask;
    }
}
