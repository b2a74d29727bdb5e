package co.torsanex.videoeditor.video;

import android.graphics.Bitmap;

import org.bytedeco.javacpp.opencv_core;
import org.bytedeco.javacpp.opencv_imgproc;

/**
 * A single-channel 8-bit mask the size of the preview. Its pixels are 0 where nothing is drawn and
 * 1 where strokes are drawn, not 255.
 */
public class LayerMask {
    private VideoManager videoManager;
    private opencv_core.Mat mask;
    private static final opencv_core.Scalar whiteScalar = opencv_core.Scalar.all(1.0);
    private static final opencv_core.Scalar blackScalar = opencv_core.Scalar.all(0.0);

    /**
     * Reused for every segment, so each call overwrites both points.
     */
    private opencv_core.Point startPoint = new opencv_core.Point();
    private opencv_core.Point endPoint = new opencv_core.Point();

    public LayerMask(VideoManager videoManager, opencv_core.Mat mask) {
        this.videoManager = videoManager;
        this.mask = mask;
    }

    public LayerMask(VideoManager videoManager, opencv_core.Size previewSize) {
        this(videoManager, new opencv_core.Mat(previewSize, opencv_core.CV_8UC1, blackScalar));
    }

    public void drawLine(int x, int y, int x2, int y2, float pressure, float size, int width) {
        drawLineWithColor(x, y, x2, y2, pressure, size, whiteScalar, width);
    }

    public void eraseLine(int x, int y, int x2, int y2, float pressure, float size, int width) {
        drawLineWithColor(x, y, x2, y2, pressure, size, blackScalar, width);
    }

    private void drawLineWithColor(int x, int y, int x2, int y2, float pressure, float size, opencv_core.Scalar color, int width) {
        startPoint.x(x);
        startPoint.y(y);
        endPoint.x(x2);
        endPoint.y(y2);
        // The stroke thickness scales with the view width. For example, width 300 gives 5 px and
        // width 1080 gives 72 px.
        int thickness = width / 15;
        // In OpenCV, 8 selects an 8-connected line, and shift 0 means the coordinates are whole
        // pixels.
        opencv_imgproc.line(mask, startPoint, endPoint, color, thickness, 8, 0);
    }

    public Bitmap toBitmap() {
        return videoManager.maskToBitmap(mask);
    }

    public opencv_core.Mat getMask() {
        return mask;
    }
}
