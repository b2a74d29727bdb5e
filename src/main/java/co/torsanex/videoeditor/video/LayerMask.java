/*
 * Holds an editable single-channel 8-bit mask the size of the preview: strokes set pixels to 1 and
 * erasing sets them back to 0. Drawing writes straight into the Mat, and toBitmap hands that Mat
 * to VideoManager to render an overlay preview.
 */
package co.torsanex.videoeditor.video;

import android.graphics.Bitmap;

import org.bytedeco.opencv.global.opencv_core;
import org.bytedeco.opencv.global.opencv_imgproc;
import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.opencv_core.Point;
import org.bytedeco.opencv.opencv_core.Scalar;
import org.bytedeco.opencv.opencv_core.Size;

public class LayerMask {
    private VideoManager videoManager;
    private Mat mask;
    /**
     * The values are 1 and 0, not 255, so the mask is a 0/1 map rather than a visible grey image.
     */
    private static final Scalar whiteScalar = Scalar.all(1.0);
    private static final Scalar blackScalar = Scalar.all(0.0);

    /**
     * Both points are shared by every stroke and overwritten on each call.
     */
    private Point startPoint = new Point();
    private Point endPoint = new Point();

    public LayerMask(VideoManager videoManager, Mat mask) {
        this.videoManager = videoManager;
        this.mask = mask;
    }

    public LayerMask(VideoManager videoManager, Size previewSize) {
        // Starts all zero, so no pixel is marked until a stroke is drawn.
        this(videoManager, new Mat(previewSize, opencv_core.CV_8UC1, blackScalar));
    }

    public void drawLine(int x, int y, int x2, int y2, float pressure, float size, int width) {
        drawLineWithColor(x, y, x2, y2, pressure, size, whiteScalar, width);
    }

    public void eraseLine(int x, int y, int x2, int y2, float pressure, float size, int width) {
        drawLineWithColor(x, y, x2, y2, pressure, size, blackScalar, width);
    }

    private void drawLineWithColor(int x, int y, int x2, int y2, float pressure, float size, Scalar color, int width) {
        startPoint.x(x);
        startPoint.y(y);
        endPoint.x(x2);
        endPoint.y(y2);
        // The stroke thickness scales with the view width. For example, width 300 gives 20 px and
        // width 1080 gives 72 px.
        int thickness = width / 15;
        // Shift 0 means the coordinates are whole pixels.
        opencv_imgproc.line(mask, startPoint, endPoint, color, thickness, opencv_imgproc.LINE_8, 0);
    }

    public Bitmap toBitmap() {
        return videoManager.maskToBitmap(mask);
    }

    /**
     * Returns the live Mat, not a copy. VideoManager passes it to the export and to new LayerMask
     * instances.
     */
    public Mat getMask() {
        return mask;
    }
}
