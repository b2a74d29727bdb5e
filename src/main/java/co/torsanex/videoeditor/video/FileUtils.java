/*
 * Looks at the uri's scheme and reads the path without I/O for file uris; for content uris it asks
 * the content resolver for one column and reads it from the first row; any other scheme, an empty
 * result or a provider error yields null.
 */
package co.torsanex.videoeditor.video;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Resolves a picked video's uri to a file path: a file uri directly, a content uri through its
 * MediaStore data column. Returns null where there is no path, so the caller can copy the video.
 */
public class FileUtils {

    public static String getPath(Context context, Uri uri) {
        // A null uri gives null at once, before its scheme is read.
        if (uri == null) {
            return null;
        }
        // A file uri carries its path in the uri itself, so no query is made.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Only content uris can be looked up; other schemes end here with null.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // A null cursor or an empty result falls through to the final return null.
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                // getColumnIndex gives -1 when the provider has no such column, which also means
                // no path.
                return column < 0 ? null : cursor.getString(column);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on every path, including the early return above.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
