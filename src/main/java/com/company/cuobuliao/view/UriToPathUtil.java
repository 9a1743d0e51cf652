/*
 * Turns a Uri into a filesystem path string. File Uris, and Uris with no scheme, give their path
 * part. Content Uris are queried for the MediaStore DATA column. Any other scheme, or a lookup
 * that finds nothing, gives null.
 */
package com.company.cuobuliao.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a chosen Uri, or null when none is known.
 */
public class UriToPathUtil {
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        String data = null;
        // A Uri without a scheme is handled the same way as a file Uri.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                // An empty cursor, or one without the DATA column (index -1), leaves data null.
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed only after the read, on every path where the query returned
                // one.
                cursor.close();
            }
        }
        return data;
    }
}
