/*
 * Gives a path string for a Uri, querying the content resolver only for content Uris.
 */
package com.lzy.imagepicker.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Uri 转文件路径: file 取其路径, content 取媒体库的 _data 列; 其他的为 null
 */
public class PathUtils {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        if (!"content".equalsIgnoreCase(uri.getScheme())) return null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) return null;
        try {
            // Only the first row's single requested column is read; no row gives null, and the
            // finally block closes the cursor even if reading throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
