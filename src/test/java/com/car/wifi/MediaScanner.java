/*
 * A Robolectric shadow of MediaScannerConnection.scanFile that scans nothing and, from one new
 * thread, reports every path as done, in array order, with a null Uri.
 */
package com.car.wifi;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's media scanner under Robolectric (registered in robolectric.properties): the media store
 * stand-in reads the storage when asked, so a scan only reports each path done, from its own thread.
 */
@Implements(MediaScannerConnection.class)
public class MediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        if (callback == null) {
            return;
        }
        // Reports therefore arrive off the caller's thread, possibly after scanFile has returned.
        new Thread(() -> {
            for (String path : paths) {
                callback.onScanCompleted(path, null);
            }
        }).start();
    }
}
