/*
 * Test helper for OpenCV videos: write fills one two-colored frame and writes it the requested
 * number of times as MJPEG at 10 frames per second, read decodes every frame of a file back into a
 * list, and bgr and rgb sample one pixel from an OpenCV frame or an Android bitmap so tests can
 * check colors after processing.
 */
package co.torsanex.videoeditor.video;

import static org.bytedeco.opencv.global.opencv_core.CV_8UC3;

import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.opencv_core.Rect;
import org.bytedeco.opencv.opencv_core.Scalar;
import org.bytedeco.opencv.opencv_core.Size;
import org.bytedeco.opencv.opencv_videoio.VideoCapture;
import org.bytedeco.opencv.opencv_videoio.VideoWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Writes and reads the small MJPEG AVI videos the tests use: 64x48, left half red, right half blue. */
public class Videos {

    public static final int WIDTH = 64, HEIGHT = 48;

    /** Progress that nothing waits for. */
    public static final ProgressListener IGNORED = new ProgressListener() {
        @Override protected void onProgress(int percent) {
        }
    };

    public static File write(File file, int frames) {
        return write(file, frames, WIDTH, HEIGHT);
    }

    public static File write(File file, int frames, int width, int height) {
        VideoWriter writer = new VideoWriter(file.getPath(), VideoWriter.fourcc((byte) 'M', (byte) 'J', (byte) 'P', (byte) 'G'), 10, new Size(width, height));
        // Rows come before columns, so height is first; the fill is in OpenCV's BGR order, so
        // 255,0,0 is blue.
        Mat frame = new Mat(height, width, CV_8UC3, new Scalar(255, 0, 0, 0));
        // Columns 0 to width/2 - 1 become red: at width 64 that is 0-31, and an odd width leaves
        // the extra column blue.
        frame.apply(new Rect(0, 0, width / 2, height)).put(new Scalar(0, 0, 255, 0));
        for (int i = 0; i < frames; i++) {
            writer.write(frame);
        }
        // Release finishes and closes the file so it can be read back.
        writer.release();
        return file;
    }

    public static List<Mat> read(String path) {
        VideoCapture capture = new VideoCapture(path);
        List<Mat> frames = new ArrayList<Mat>();
        Mat frame = new Mat();
        while (capture.read(frame)) {
            // The clone is needed because read refills the same Mat, so without it every entry
            // would hold the last frame's pixels.
            frames.add(frame.clone());
        }
        capture.release();
        return frames;
    }

    /** The pixel's red, green and blue, from the bitmap's bytes (RGBA) as a device stores them. */
    public static int[] rgb(android.graphics.Bitmap bitmap, int x, int y) {
        java.nio.ByteBuffer bytes = java.nio.ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(bytes);
        // Rows are getRowBytes long and each pixel takes 4 bytes, so pixel (2, 1) with 256-byte
        // rows starts at 256 + 8 = 264.
        int at = y * bitmap.getRowBytes() + 4 * x;
        // The & 0xff turns the signed bytes back into 0-255.
        return new int[] {bytes.get(at) & 0xff, bytes.get(at + 1) & 0xff, bytes.get(at + 2) & 0xff};
    }

    /** The pixel's blue, green and red. */
    public static int[] bgr(Mat frame, int x, int y) {
        org.bytedeco.javacpp.indexer.UByteIndexer indexer = frame.createIndexer();
        return new int[] {indexer.get(y, x, 0), indexer.get(y, x, 1), indexer.get(y, x, 2)};
    }
}
