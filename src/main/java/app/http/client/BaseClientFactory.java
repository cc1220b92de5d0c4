/*
 * Builds the client implementations from three hooks a subclass supplies: a data converter, a
 * request queue and a bitmap cache. Each new-client call asks the hooks afresh, so whether clients
 * share one queue or cache depends on what the subclass returns. Loading the class installs a
 * process-wide CookieManager as the default CookieHandler unless a handler is already set.
 */
package app.http.client;

import android.graphics.Bitmap;

import app.http.BlockingClient;
import app.http.ClientFactory;
import app.http.Converter;
import app.http.FileClient;
import app.http.FutureClient;
import app.http.ImageClient;
import app.http.ListenerClient;

import com.android.volley.RequestQueue;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.concurrent.TimeUnit;

public abstract class BaseClientFactory implements ClientFactory {

    /**
     * Five minutes, that is 300000 milliseconds.
     */
    public static final long DEFAULT_TIMEOUT = TimeUnit.MINUTES.toMillis(5);

    static {

        // we use CookieManager to manage the cookies
        if (CookieHandler.getDefault() == null) {
            // Set only when none exists, so a handler the application installed earlier is not
            // replaced.
            CookieHandler.setDefault(new CookieManager());
        }

    }

    protected long getTimeout() {
        return DEFAULT_TIMEOUT;
    }

    protected abstract Converter getDataConverter();

    protected abstract RequestQueue getRequestQueue();

    protected abstract android.support.v4.util.LruCache<String, Bitmap> getBitmapCache();

    @Override
    public BlockingClient newBlockingClient() {
        return new BlockingClientImpl(getDataConverter(), getRequestQueue(), DEFAULT_TIMEOUT);
    }

    @Override
    public FutureClient newFutureClient() {
        return new FutureClientImpl(getDataConverter(), getRequestQueue());
    }

    @Override
    public ListenerClient newListenerClient() {
        return new VolleyClient(getDataConverter(), getRequestQueue());
    }

    @Override
    public ImageClient newImageClient() {
        return new ImageClientImpl(getRequestQueue(), getBitmapCache());
    }

    @Override
    public FileClient newFileClient() {
        return new FileClientImpl(getRequestQueue());
    }

}
