// Stand-in for the crop view library: an ImageView whose crop frame a drag sets (the whole image
// at first), kept in the shown bitmap's pixels, and which turns its bitmap.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private Bitmap bitmap;
    private RectF frame;
    private float[] dragStart;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        frame = bitmap == null ? null : new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        float[] point = toBitmap(event.getX(), event.getY());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragStart = point;
        } else if (dragStart != null) {
            // A drag draws a new frame between its two ends here; the real view moves the frame or
            // resizes it by its corners and edges.
            frame = new RectF(Math.min(dragStart[0], point[0]), Math.min(dragStart[1], point[1]),
                    Math.max(dragStart[0], point[0]), Math.max(dragStart[1], point[1]));
            if (!frame.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
                frame = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
        }
        return true;
    }

    private float[] toBitmap(float x, float y) {
        float[] point = {x, y};
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        return point;
    }

    /** The crop frame in the shown bitmap's pixels, or null with no bitmap. */
    public RectF getActualCropRect() {
        return frame == null ? null : new RectF(frame);
    }

    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.value);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_270D(270);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }
    }
}
