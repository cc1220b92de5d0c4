/*
 * Provides helpers that close resources while discarding any exception, and that copy a stream or
 * a file through buffered streams.
 */
package app.util;

import android.database.Cursor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            // Catching Throwable means even runtime errors thrown by close are swallowed.
            try {
                closeable.close();
            } catch (Throwable ignore) {}
        }
    }

    public static void closeCursorQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable ignore) {}
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Wraps a stream only when it is not already buffered, which avoids stacking two buffers.
        if (!(in instanceof BufferedInputStream)) {
            in = new BufferedInputStream(in);
        }
        if (!(out instanceof BufferedOutputStream)) {
            out = new BufferedOutputStream(out);
        }
        byte[] buffer = new byte[8192];
        int len;
        // Reads up to 8192 bytes per pass until read returns -1 at end of stream. The last chunk
        // is usually partial, so only len bytes are written.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // The wrapper created above is never closed, so flushing it is what pushes its buffered
        // bytes into out. Neither stream is closed by copy.
        out.flush();
    }

    public static void copyFile(File source, File target) throws IOException {
        FileInputStream in = new FileInputStream(source);
        FileOutputStream out = new FileOutputStream(target);
        try {
            copy(in, out);
        } finally {
            // Both streams are closed even when copy throws, with the input closed first.
            closeQuietly(in);
            closeQuietly(out);
        }
    }
}
