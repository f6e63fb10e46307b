/*
 * Stream copying, file-extension lookup from a name or from a content Uri's MIME type, and
 * display-name lookup for a Uri. The extension methods return an empty string when there is
 * nothing to give, while the name method returns null.
 */
package com.priletor.remind.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
* 文件操作
* */
public class FileUtil {

    //复制后关闭两个流
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        try {
            // Copies in 8 KB chunks until read returns -1 at the end of the stream; each write
            // uses only the bytes actually read.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            in.close();
            out.close();
        }
    }

    //文件名的扩展名，带点，如".jpg"；没有时返回""
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name. Examples: "a/b.tar.gz" gives
        // ".gz", "dir.v2/readme" gives "", and ".hidden" gives the whole name.
        if (dot < 0 || dot < fileName.lastIndexOf('/')) {
            return "";
        }
        return fileName.substring(dot);
    }

    //按Uri的MIME类型取扩展名，带点；没有时返回""
    public static String getFileExtension(Context context, Uri uri) {
        String mimeType = context.getContentResolver().getType(uri);
        // Example: a Uri whose type is image/jpeg gives ".jpg"; an unknown or missing type gives
        // "".
        String extension = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return extension == null ? "" : "." + extension;
    }

    //Uri对应的文件名；取不到时返回null
    public static String getNameFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // file Uris carry the name in their path; other schemes, such as content, are asked
            // for their display name.
            return uri.getLastPathSegment();
        }
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is the only column asked for, the display name; an empty cursor or a
                // failed query leaves name null.
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }
}
