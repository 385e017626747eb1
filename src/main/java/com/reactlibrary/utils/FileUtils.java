/*
 * Holds one static helper that copies a uri's content into a local file. It reads through the
 * context's ContentResolver and writes with a plain FileOutputStream.
 */
package com.reactlibrary.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies the bytes behind uri (file:// or content://) into dst, replacing what was there.
     * The uri is opened before dst is created, so a uri with nothing behind it leaves no file.
     * An IOException is printed.
     */
    public static void copy(Context context, Uri uri, File dst) {
        // try-with-resources closes out before in, even when a read or write throws.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int len;
            // read returns how many bytes it filled, at most 8192. Only that many are written, so
            // a last short chunk of 100 bytes adds no trailing zeros.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // The caller is never told of a failure. If reading fails partway, dst keeps the bytes
            // written so far.
            e.printStackTrace();
        }
    }
}
