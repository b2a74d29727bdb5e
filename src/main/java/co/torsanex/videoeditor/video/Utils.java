/*
 * Static helpers for the video code: copying a content Uri into the cache, choosing a free
 * numbered output file name, and collecting views of one exact class from a view tree.
 */
package co.torsanex.videoeditor.video;

import android.content.ContentResolver;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import co.torsanex.videoeditor.activity.GenericActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        // read returns -1 at end of stream, and only the bytes actually read are written.
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Walks the tree depth-first. A view matches only by exact class, so subclasses of cl are left
     * out, and the root itself is not checked. Matches inside a child group are added before the
     * child itself.
     */
    public static <T extends View> ArrayList<T> findViewsByClass(ViewGroup root, Class<T> cl) {
        final ArrayList<T> views = new ArrayList<T>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(findViewsByClass((ViewGroup) child, cl));
            }
            if (child.getClass() == cl) {
                views.add((T) child);
            }
        }
        return views;
    }

    public static String getNextOutputPath(String videoPath, String outputFolder) {
        File videoFile = new File(videoPath);
        String fileName = videoFile.getName();
        int extensionSeparatorPos = fileName.lastIndexOf(".");
        String videoExtension = fileName.substring(extensionSeparatorPos);
        String videoName = fileName.substring(0, extensionSeparatorPos);
        Timber.d("video extension %s", videoExtension);
        Timber.d("video name %s", videoName);
        File dir = new File(outputFolder);
        String[] files = dir.list();
        // Matches the bare name and the name with a numeric -N suffix before the same extension.
        // Quoting keeps dots and other regex characters in file names literal.
        Pattern pattern = Pattern.compile(Pattern.quote(videoName) + "(-(\\d+))?" + Pattern.quote(videoExtension));
        int maxSeq = -1;
        for (String file : files) {
            Matcher matcher = pattern.matcher(file);
            if (matcher.matches()) {
                int seq = 0;
                String sequential = matcher.group(2);
                try {
                    // group(2) is null for the bare name, and parseInt(null) throws
                    // NumberFormatException, so the unnumbered file counts as sequence 0.
                    seq = Integer.parseInt(sequential);
                } catch (NumberFormatException exception) {
                    Timber.d("Can't parse sequential: %s", sequential);
                }
                Timber.d("seq %d", seq);
                if (seq > maxSeq) {
                    maxSeq = seq;
                }
            }
        }
        String fileSeq = "";
        // Example: with clip.mp4 and clip-2.mp4 present, maxSeq is 2 and the result ends in
        // clip-3.mp4. With only clip.mp4 it ends in clip-1.mp4, and with no match the name stays
        // clip.mp4.
        if (maxSeq >= 0) {
            fileSeq = "-" + (maxSeq + 1);
        }
        Timber.d("file seq %s", fileSeq);
        return outputFolder + File.separator + videoName + fileSeq + videoExtension;
    }

    public static String copyVideoToCache(GenericActivity activityContext, Uri videoUri) {
        String outputFile = null;
        try {
            File cacheDir = activityContext.getCacheDir();
            // Always the same cache file name, so each copy overwrites the previous one whatever
            // the source format.
            outputFile = cacheDir + "/video.mp4";
            Timber.d("Copy file to %s", outputFile);
            ContentResolver contentResolver = activityContext.getContentResolver();
            try (InputStream inputStream = contentResolver.openInputStream(videoUri);
                 OutputStream outputStream = new FileOutputStream(outputFile)) {
                copyStream(inputStream, outputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            outputFile = null;
        }
        return outputFile;
    }

}
