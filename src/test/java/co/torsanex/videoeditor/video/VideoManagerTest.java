/*
 * Tests VideoManager on its own, against a ten-frame clip in a temporary folder and a separate
 * output folder. The checks cover preview rendering with and without a filter, the layer mask, the
 * export with rotation, crop and progress, stopping an export from another thread, and a missing
 * input file. Colours are checked loosely through the isGray and isRed helpers, because encoding
 * shifts pixel values a little.
 */
package co.torsanex.videoeditor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.io.File;
import java.util.List;

import org.bytedeco.opencv.opencv_core.Mat;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoManagerTest {

    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private File movies;
    private VideoManager manager;

    @Before public void setUp() throws Exception {
        movies = folder.newFolder("Movies");
        // The manager takes the input path, the output directory and the application; every export
        // goes to the Movies folder.
        manager = new VideoManager(Videos.write(folder.newFile("clip.avi"), 10).getPath(), movies.getPath(), RuntimeEnvironment.getApplication());
    }

    static boolean isGray(Bitmap bitmap, int x, int y) {
        int[] rgb = Videos.rgb(bitmap, x, y);
        // A pixel counts as gray when every channel is within 30 of blue.
        return Math.abs(rgb[0] - rgb[2]) < 30 && Math.abs(rgb[1] - rgb[2]) < 30;
    }

    static boolean isRed(Bitmap bitmap, int x, int y) {
        int[] rgb = Videos.rgb(bitmap, x, y);
        // A pixel counts as red when red is above 200 and blue is below 60.
        return rgb[0] > 200 && rgb[2] < 60;
    }

    @Test public void renderFrameShowsTheFrameFilteredOrNot() {
        Bitmap plain = manager.renderFrame(500);
        assertEquals(Videos.WIDTH, plain.getWidth());
        assertEquals(Videos.HEIGHT, plain.getHeight());
        // The unfiltered clip is red at x=10 and blue at x=50.
        assertTrue(isRed(plain, 10, 20));
        assertTrue(Videos.rgb(plain, 50, 20)[2] > 200);

        manager.setFilter("grayscale");
        Bitmap gray = manager.renderFrame(500);
        // Once grayscale is set, the same frame position renders gray on both sides.
        assertTrue(isGray(gray, 10, 20));
        assertTrue(isGray(gray, 50, 20));
    }

    @Test public void renderFrameOfMissingFileIsNull() {
        VideoManager missing = new VideoManager(new File(folder.getRoot(), "none.avi").getPath(), movies.getPath(), RuntimeEnvironment.getApplication());
        // A missing input gives a null frame instead of throwing.
        assertNull(missing.renderFrame(0));
    }

    @Test public void maskShowsOriginalUnderStrokeAndEraseTakesItBack() {
        manager.setFilter("grayscale");
        // A frame is rendered before the mask is created, and the mask then works on that frame.
        manager.renderFrame(0);
        LayerMask mask = manager.createLayerMask();
        // A vertical stroke at x=8 from y=5 to y=40, with the parameters 1f, 1f and 150 passed as
        // given.
        mask.drawLine(8, 5, 8, 40, 1f, 1f, 150);
        Bitmap masked = mask.toBitmap();
        // Under the stroke the original red shows through; at x=25 and beyond, the filter stays.
        assertTrue(isRed(masked, 8, 20));
        assertTrue(isGray(masked, 25, 20));
        assertTrue(isGray(masked, 50, 20));

        // Erasing along the same stroke takes the original colour away again.
        mask.eraseLine(8, 5, 8, 40, 1f, 1f, 150);
        assertTrue(isGray(mask.toBitmap(), 8, 20));
    }

    @Test public void exportFiltersRotatesCropsToNextFreeName() {
        manager.setFilter("grayscale");
        manager.setRotation(90);
        // The crop from 4,8 to 44,38 gives a frame 40 wide and 30 tall.
        manager.setCropRect(new RectF(4, 8, 44, 38));
        final int[] lastProgress = {0};
        ProgressListener listener = new ProgressListener() {
            @Override protected void onProgress(int percent) {
                // Each progress report must be larger than the one before it.
                assertTrue(percent > lastProgress[0]);
                lastProgress[0] = percent;
            }
        };

        String first = manager.processVideo(listener);
        assertEquals(new File(movies, "clip.avi").getPath(), first);
        // The last report is exactly 100.
        assertEquals(100, lastProgress[0]);
        List<Mat> frames = Videos.read(first);
        assertEquals(10, frames.size());
        assertEquals(40, frames.get(0).cols());
        assertEquals(30, frames.get(0).rows());
        // The middle of the cropped frame is gray.
        int[] bgr = Videos.bgr(frames.get(0), 20, 15);
        assertTrue(Math.abs(bgr[0] - bgr[2]) < 30 && Math.abs(bgr[1] - bgr[2]) < 30);

        // Reset so the strictly rising check can start again from 0 for the second export.
        lastProgress[0] = 0;
        // Because clip.avi already exists, the second export takes the next free name, clip-1.avi.
        assertEquals(new File(movies, "clip-1.avi").getPath(), manager.processVideo(listener));
    }

    @Test public void rotationsTurnTheFrame() {
        manager.setRotation(-90);
        Mat left = Videos.read(manager.processVideo(Videos.IGNORED)).get(0);
        // A quarter turn swaps the sides, so the width becomes HEIGHT.
        assertEquals(Videos.HEIGHT, left.cols());
        // A left turn brings the red left half to the bottom.
        assertTrue(Videos.bgr(left, 20, 60)[2] > 200);
        // The blue right half ends up at the top, at y=4.
        assertTrue(Videos.bgr(left, 20, 4)[0] > 200);

        manager.setRotation(180);
        Mat turned = Videos.read(manager.processVideo(Videos.IGNORED)).get(0);
        assertEquals(Videos.WIDTH, turned.cols());
        // After a half turn the red half is on the right, at x=56, and the width is WIDTH again.
        assertTrue(Videos.bgr(turned, 56, 20)[2] > 200);
    }

    @Test public void stopProcessingFromAnotherThreadEndsExportEarly() {
        String output = manager.processVideo(new ProgressListener() {
            @Override protected void onProgress(int percent) {
                // The stop call comes from a separate thread during the first progress report, and
                // join waits until it has been made.
                Thread stopper = new Thread(new Runnable() {
                    @Override public void run() {
                        manager.stopProcessing();
                    }
                });
                stopper.start();
                try {
                    stopper.join();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // The export ends early and still returns the path of a file, holding fewer than the ten
        // frames.
        assertTrue(Videos.read(output).size() < 10);
    }

    @Test public void exportOfMissingInputIsNull() {
        VideoManager missing = new VideoManager(new File(folder.getRoot(), "none.avi").getPath(), movies.getPath(), RuntimeEnvironment.getApplication());
        // An export of a missing input returns null instead of a path.
        assertNull(missing.processVideo(Videos.IGNORED));
    }
}
