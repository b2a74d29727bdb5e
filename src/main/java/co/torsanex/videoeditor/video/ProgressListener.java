/*
 * Receives percent updates during an export, plus an optional completion hook that does nothing by
 * default.
 */
package co.torsanex.videoeditor.video;

public abstract class ProgressListener {
    private  static final String TAG = ProgressListener.class.getSimpleName();

    protected abstract void onProgress(int percent);

    protected void onComplete() {}
}
