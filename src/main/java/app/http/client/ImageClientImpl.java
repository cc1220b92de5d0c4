/*
 * Loads images through Volley's ImageLoader, backed by a caller-supplied in-memory bitmap cache,
 * and offers four styles: binding into an ImageView, a listener callback, a Future and a blocking
 * get. While useExpiredCache is set, each call first tries getCachedBitmap, which checks the
 * memory cache and then decodes the raw entry in the request queue's disk cache without regard to
 * its expiry, and answers at once on a hit. ImageLoader must be used on the main thread, so every
 * loader call goes through runOnMainThread, which makes a background caller wait until the main
 * thread has run it.
 */
package app.http.client;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import app.request.Cancelable;
import app.http.ErrorCode;
import app.http.HttpException;
import app.http.ImageClient;
import app.http.ResponseListener;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

class ImageClientImpl implements ImageClient {

    /**
     * Returned after a cached bitmap was delivered synchronously; nothing is left to cancel, so
     * cancel reports false.
     */
    private final static Cancelable NO_OP_CANCELABLE = new Cancelable() {
        @Override
        public boolean cancel() {
            return false;
        }
    };
    /**
     * Posts work onto the main looper for callers on other threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageCache imageCache;
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;

    /**
     * On by default; when cleared, every call goes straight to ImageLoader, which does its own
     * memory-cache check.
     */
    private boolean useExpiredCache = true;

    ImageClientImpl(RequestQueue requestQueue, final android.support.v4.util.LruCache<String, Bitmap> bitmapCache) {

        // Adapts the support LruCache to Volley's ImageCache; the loader and getCachedBitmap share
        // it, so bitmaps the loader stores are found by later lookups.
        imageCache = new ImageCache() {
            @Override
            public void putBitmap(String key, Bitmap bmp) {
                bitmapCache.put(key, bmp);
            }

            @Override
            public Bitmap getBitmap(String key) {
                return bitmapCache.get(key);
            }
        };

        imageLoader = new ImageLoader(requestQueue, imageCache);
        this.requestQueue = requestQueue;

    }

    public void setUseExpiredCache(boolean useExpiredCache) {
        this.useExpiredCache = useExpiredCache;
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs the callable inline when already on the main thread; otherwise posts a FutureTask and
     * waits for it with no timeout. Any exception from the callable, checked or not, is rethrown
     * as an AssertionError carrying only its message.
     */
    private <T> T runOnMainThread(Callable<T> callable) {

        T result = null;
        if (isMainThread()) {
            try {
                result = callable.call();
            } catch (Exception e) {
                throw new AssertionError(e.getMessage());
            }
        } else {
            FutureTask<T> task = new FutureTask<T>(callable);
            mainHandler.post(task);
            try {
                result = task.get();
            } catch (InterruptedException e) {
                throw new AssertionError(e.getMessage());
            } catch (ExecutionException e) {
                throw new AssertionError(e.getMessage());
            }
        }

        return result;
    }

    @Override
    public Cancelable displayImage(final String url, final ImageView imageView,
        final int defaultImageId, final int errorImageId) {

        // A cache hit sets the image before returning and skips the loader entirely. The default and
        // error images are not used for a cached bitmap.
        if (useExpiredCache) {
            // getCachedBitmap may decode from disk, and does so on whichever thread called
            // displayImage.
            final Bitmap cached = getCachedBitmap(url);
            if (cached != null) {
                // The inner Callable only wraps setImageBitmap, which must run on the main thread
                // because views may only be touched there.
                runOnMainThread(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        return new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                imageView.setImageBitmap(cached);
                                return null;
                            }
                        }.call();
                    }
                });
                return NO_OP_CANCELABLE;
            }
        }

        return runOnMainThread(new Callable<Cancelable>() {
            @Override
            public Cancelable call() throws Exception {
                // getImageListener shows defaultImageId while loading and errorImageId on failure;
                // on a memory-cache hit the loader sets the bitmap before get returns.
                final ImageContainer container = imageLoader.get(url,
                    ImageLoader.getImageListener(imageView, defaultImageId, errorImageId));
                // cancelRequest stops delivery to this listener; cancel reports true even if the
                // image had already arrived.
                return new Cancelable() {
                    @Override
                    public boolean cancel() {
                        container.cancelRequest();
                        return true;
                    }
                };
            }
        });
    }

    @Override
    public Bitmap getImage(String url) throws HttpException {
        // Waits with no timeout. Call it from a background thread: on a cache miss the result is
        // delivered on the main thread, so a main-thread caller would be waiting for a delivery
        // that cannot happen.
        Future<Bitmap> result = getImageFuture(url);
        try {
            return result.get();
        } catch (InterruptedException e) {
            throw new HttpException(ErrorCode.INTERRUPTED_ERROR, e);
        } catch (ExecutionException e) {
            // Loader errors were fed into the future as VolleyErrors, so they are translated here.
            throw ErrorTranslator.fromExecutionException(e);
        }
    }

    @Override
    public Cancelable loadImage(final String url, final ResponseListener<Bitmap> listener) {

        if (useExpiredCache) {
            final Bitmap cached = getCachedBitmap(url);
            if (cached != null) {
                runOnMainThread(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        return new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                // Cached hits are also delivered on the main thread, where the
                                // loader delivers its own results.
                                listener.onResponse(cached);
                                return null;
                            }
                        }.call();
                    }
                });
                return NO_OP_CANCELABLE;
            }
        }
        final ImageListener imageListener = new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(ErrorTranslator.fromVolleyError(error));
            }

            @Override
            public void onResponse(ImageContainer container, boolean isImmediate) {
                // On a cache miss the loader first calls onResponse with a null bitmap before
                // fetching; that call is skipped so the listener hears only the final image.
                if (container.getBitmap() != null) {
                    listener.onResponse(container.getBitmap());
                }
            }
        };

        return runOnMainThread(new Callable<Cancelable>() {
            @Override
            public Cancelable call() throws Exception {
                final ImageContainer container = imageLoader.get(url, imageListener);
                return new Cancelable() {
                    @Override
                    public boolean cancel() {
                        container.cancelRequest();
                        return true;
                    }
                };
            }
        });
    }

    @Override
    public Future<Bitmap> getImageFuture(final String url) {

        // One future serves as the result for both the cache-hit path and the loader path.
        final RequestFuture<Bitmap> requestFuture = RequestFuture.newFuture();

        if (useExpiredCache) {
            Bitmap cached = getCachedBitmap(url);
            if (cached != null) {
                // Completed synchronously, so the caller's get() returns at once.
                requestFuture.onResponse(cached);
                return requestFuture;
            }
        }

        final ImageListener imageListener = new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestFuture.onErrorResponse(error);
            }

            @Override
            public void onResponse(ImageContainer container, boolean isImmediate) {
                // Skips the loader's initial null-bitmap callback, so the future completes only
                // with a real image or an error.
                if (container.getBitmap() != null) {
                    requestFuture.onResponse(container.getBitmap());
                }
            }
        };

        // The future is returned as soon as the loader has been asked, not when the image arrives.
        return runOnMainThread(new Callable<Future<Bitmap>>() {
            @Override
            public Future<Bitmap> call() throws Exception {
                imageLoader.get(url, imageListener);
                return requestFuture;
            }
        });

    }

    // looks in the memory cache first, then decodes the raw entry kept in the request queue's cache
    private Bitmap getCachedBitmap(String url) {
        if (isMainThread()) {
            // Only a warning: the lookup may read and decode from disk on the UI thread, but it
            // proceeds anyway.
            Log.w("VolleyImageClient", "called in main thread while useExpiredCache is set true : " + url);
        }
        // Only the unscaled entry is looked up, matching the 0 by 0 size that the loader calls in
        // this class request; for a URL a.png the key is #W0#H0a.png.
        Bitmap bitmap = imageCache.getBitmap(createCacheKey(url, 0, 0));
        if (bitmap == null) {
            Cache requestCache = requestQueue.getCache();
            // The disk cache entry is looked up by the plain URL and its expiry is not checked, so
            // a stale entry is still used.
            Cache.Entry entry = requestCache.get(url);
            if (entry != null) {

                // Decoded with ImageRequest's own logic at full size; the result is not put back
                // into the memory cache, so a later hit decodes again.
                Response<Bitmap> parsed = CachedImageRequest.parseCachedEntry(entry);
                if (parsed.isSuccess()) {
                    bitmap = parsed.result;
                }
            }
        }
        return bitmap;
    }

    private static String createCacheKey(String url, int maxWidth, int maxHeight) {
        // The capacity of the URL length plus 12 only pre-sizes the builder; the string grows if
        // needed.
        return new StringBuilder(url.length() + 12).append("#W").append(maxWidth).append("#H")
            .append(maxHeight).append(url).toString();
    }

    // only used to reach ImageRequest's decoding for cached entries
    private static class CachedImageRequest extends ImageRequest {

        /**
         * A single instance is reused for every decode of a cached entry.
         */
        private static CachedImageRequest PARSER = new CachedImageRequest();

        public CachedImageRequest() {
            // Null URL and listeners and a 0 by 0 size meaning no scaling; this request is never
            // queued.
            super(null, null, 0, 0, null, null);
        }

        @Override
        protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
            // Redeclared here so the decoding is reachable on PARSER from this class's code.
            return super.parseNetworkResponse(response);
        }

        public static Response<Bitmap> parseCachedEntry(Cache.Entry entry) {
            // Wraps the cached bytes and headers as if they had just come from the network.
            return PARSER.parseNetworkResponse(new NetworkResponse(entry.data,
                entry.responseHeaders));
        }

    }

}
