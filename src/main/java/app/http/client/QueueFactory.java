/*
 * Creates and starts a Volley RequestQueue with a disk cache in the given directory, choosing an
 * HTTP stack when none is supplied. The queue is started before it is returned, so requests added
 * to it are processed immediately.
 */
package app.http.client;

import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class QueueFactory {

    public static RequestQueue createRequestQueue(File cacheDir, HttpStack stack) {

        if (stack == null) {
            // HurlStack uses HttpURLConnection from Gingerbread on; older releases fall back to
            // the Apache-based AndroidHttpClient.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                stack = new HurlStack();
            } else {
                String userAgent = "volley/0";
                stack = new HttpClientStack(
                    AndroidHttpClient.newInstance(userAgent));
            }
        }

        BasicNetwork network = new BasicNetwork(stack);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        // Starts the cache and network dispatcher threads, which keep running until the queue is
        // stopped.
        queue.start();

        return queue;

    }

    public static RequestQueue createRequestQueue(File cacheDir) {

        return createRequestQueue(cacheDir, null);

    }

}
