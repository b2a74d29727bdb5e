/*
 * Holds the edit settings for one source video (filter, rotation, crop rectangle and layer mask)
 * and turns them into calls on OpenCVProcessor. The constructor loads and initialises the native
 * code. renderFrame produces a preview bitmap and records the native preview Mat, which
 * createLayerMask later uses to size a new mask. processVideo exports to the next free name in the
 * output folder.
 */
package co.torsanex.videoeditor.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import org.bytedeco.javacpp.PointerPointer;
import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.OpenCVFrameConverter;

import timber.log.Timber;

public class VideoManager {

    private String videoPath;
    private String outputFolder;
    private OpenCVProcessor processor;

    private String filter;
    private int rotation = 0;
    private RectF cropRect;

    private OpenCVFrameConverter.ToMat matConverter = new OpenCVFrameConverter.ToMat();
    private AndroidFrameConverter bitmapConverter = new AndroidFrameConverter();

    private LayerMask layerMask;

    private Mat currentPreview;

    public VideoManager(String videoPath, String outputFolder, Context context) {
        this.videoPath = videoPath;
        this.outputFolder = outputFolder;
        processor = new OpenCVProcessor();
        processor.init(context);
    }

    public String processVideo(final ProgressListener progressListener) {
        Timber.d("process video %s", videoPath);
        String outputVideoPath;
        try {
            outputVideoPath = Utils.getNextOutputPath(videoPath, outputFolder);
            // With no filter, an empty array is sent rather than an array holding null.
            String[] filters = new String[]{};
            if (filter != null) {
                filters = new String[]{filter};
            }
            // An empty Mat is passed when no layer mask has been created.
            Mat mask = new Mat();
            if (layerMask != null) {
                mask = layerMask.getMask();
            }
            processor.processVideo(videoPath, outputVideoPath, filters, mask, rotation, cropRect, progressListener);
            // onComplete runs only when the native export returns without throwing.
            progressListener.onComplete();
            Timber.d("finished: %s", outputVideoPath);
        } catch (RuntimeException e) {
            e.printStackTrace();
            outputVideoPath = null;
        }
        return outputVideoPath;
    }

    public void stopProcessing() {
        Timber.d("stop process video");
        processor.stopProcessVideo();
    }

    public Bitmap renderFrame(long timestamp) {
        try {
            Timber.d("process frame %d", timestamp);
            PointerPointer filters;
            if (filter != null) {
                filters = new PointerPointer(new String[]{filter});
            } else {
                filters = new PointerPointer();
            }
            // Timestamps arrive in milliseconds and are passed on as seconds, so 2500 becomes 2.5.
            Mat processed = processor.processPreviewFrame(videoPath, (double) timestamp / 1000, filters);
            Timber.d("frame processed");

            Bitmap result = bitmapConverter.convert(matConverter.convert(processed));
            Timber.d("h: %d w: %d", processed.rows(), processed.cols());
            // Saved for createLayerMask, which reads its size. If rendering throws before this
            // line, the previous preview is kept.
            currentPreview = processor.getCurrentPreview();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public LayerMask createLayerMask() {
        if(layerMask != null) {
            // Wraps the existing Mat in a new LayerMask, so earlier strokes carry over.
            layerMask = new LayerMask(this, layerMask.getMask());
        } else {
            // Depends on an earlier successful renderFrame, because currentPreview is null until
            // then.
            layerMask = new LayerMask(this, currentPreview.size());
        }
        return layerMask;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getFilter() {
        return filter;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public boolean hasFilter() {
        // Also treats an empty string as no filter, whereas processVideo and renderFrame check
        // only for null.
        return filter != null && !filter.isEmpty();
    }

    public Bitmap maskToBitmap(Mat mask) {
        Mat processed = processor.applyMaskPreview(mask);
        OpenCVFrameConverter.ToMat matConverter = new OpenCVFrameConverter.ToMat();
        AndroidFrameConverter bitmapConverter = new AndroidFrameConverter();
        return bitmapConverter.convert(matConverter.convert(processed));
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }
}
