/*
 * Declares JavaCPP bindings to a native OpenCV processing library and wraps them in Java-friendly
 * methods. init loads the native libraries and passes the asset manager across, and must come
 * before any other call. The instance processVideo converts the crop rectangle and filter names
 * into native forms. It also wraps the progress listener in a Callback that native code invokes
 * under the name progress.
 */
package co.torsanex.videoeditor.video;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.RectF;

import org.bytedeco.javacpp.CharPointer;
import org.bytedeco.javacpp.FunctionPointer;
import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacpp.PointerPointer;
import org.bytedeco.javacpp.annotation.Name;
import org.bytedeco.javacpp.annotation.Platform;
import org.bytedeco.javacpp.annotation.Raw;
import org.bytedeco.javacpp.annotation.StdVector;
import org.bytedeco.javacpp.annotation.Properties;
import org.bytedeco.opencv.opencv_core.Mat;

/**
 * Lists the OpenBLAS and OpenCV libraries that JavaCPP loads before the JNI library itself.
 */
@Properties(@Platform(library = "jniOpenCVProcessor", preloadresource = {"org/bytedeco/openblas/", "org/bytedeco/opencv/"},
        preload = {"openblas@.0", "opencv_core@.410", "opencv_imgproc@.410", "opencv_imgcodecs@.410", "opencv_videoio@.410"}))
@Platform(include = "opencv_processor.h")
public class OpenCVProcessor {

    @Raw(withEnv = true)
    public static native void initOpenCV(AssetManager assetManager);

    // Filter names cross as a std::vector of C strings. cropRect is either null or four ints.
    public static native void processVideo(String inputVideoPath, String outputVideoPath, @StdVector PointerPointer<CharPointer> filters, Mat mask, int rotation, int[] cropRect, Callback progressListener);

    public static native Mat processPreviewFrame(String videoPath, double pts, @StdVector PointerPointer<CharPointer> filters);

    public static native void stopProcessVideo();

    public static native Mat applyMaskPreview(Mat mask);

    public static native Mat getCurrentPreview();

    // A function pointer that native code calls with each percent. call throws if no listener has
    // been set, which is why createCallback sets one before handing it over.
    public static class Callback extends FunctionPointer {
        private ProgressListener progressListener;

        protected Callback() {
            allocate();
        }

        public void setProgressListener(ProgressListener progressListener) {
            this.progressListener = progressListener;
        }

        private native void allocate();

        @Name("progress")
        public boolean call(int progress) throws Exception{
            progressListener.onProgress(progress);
            return true;
        }
    }

    public void processVideo(String inputVideoPath, String outputVideoPath, String[] filters, Mat mask, int rotation, RectF cropRect, ProgressListener progressListener) {
        int[] cropArray = null;
        if (cropRect != null)
        {
            // Values are truncated to ints in left, top, width, height order. For example, a rect
            // from (10.7, 20.2) to (110.9, 80.5) gives {10, 20, 100, 60}.
            cropArray = new int[] { (int)cropRect.left, (int)cropRect.top, (int)cropRect.width(), (int)cropRect.height()};
        }
        processVideo(inputVideoPath, outputVideoPath, new PointerPointer<CharPointer>(filters), mask, rotation, cropArray, createCallback(progressListener));
    }

    private Callback createCallback(ProgressListener progressListener) {
        Callback callback = new Callback();
        callback.setProgressListener(progressListener);
        return callback;
    }

    public void init(Context context) {
        // Loads the native libraries declared on this class before the first native call.
        Loader.load();
        initOpenCV(context.getResources().getAssets());
    }
}
