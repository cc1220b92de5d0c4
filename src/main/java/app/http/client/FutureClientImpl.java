/*
 * Starts HTTP requests without blocking and returns the RequestFuture that also serves as the
 * request's listener, so a caller's get() yields the converted body or an ExecutionException
 * wrapping a VolleyError. Unlike the blocking client, no timeout or error translation is applied
 * here; the caller chooses how long to wait and can pass a failure to
 * ErrorTranslator.fromExecutionException.
 */
package app.http.client;

import app.http.Converter;
import app.http.FutureClient;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.Future;

class FutureClientImpl extends BaseClient implements FutureClient {

    FutureClientImpl(Converter dataConverter, RequestQueue requestQueue) {
        super(dataConverter, requestQueue);
    }

    /**
     * The raw-typed future is returned as Future<T> unchecked; the converter's output is trusted
     * to match responseType.
     */
    private <T> Future<T> performRequest(
        int method, String url, Map<String, String> headers,
        Object data, Type responseType) {

        RequestFuture requestFuture = RequestFuture.newFuture();
        ConverterRequest request = new ConverterRequest(
            method, url, headers, data, requestFuture, requestFuture, responseType, converter);
        // Linking the request lets Future.cancel also cancel the queued request.
        requestFuture.setRequest(request);

        requestQueue.add(request);

        // Returned right after queueing, before the request has run.
        return requestFuture;

    }

    @Override
    public <T> Future<T> get(String url, Map<String, String> headers, Type responseType) {
        return performRequest(Method.GET, url, headers, null, responseType);
    }

    @Override
    public <T> Future<T> get(String url, Map<String, String> headers, Object data,
        Type responseType) {
        return performRequest(Method.POST, url, headers, data, responseType);
    }

    @Override
    public <T> Future<T> post(String url, Map<String, String> headers, Type responseType) {
        return performRequest(Method.DELETE, url, headers, null, responseType);
    }

    @Override
    public <T> Future<T> put(String url, Map<String, String> headers, Type responseType) {
        return performRequest(Method.HEAD, url, headers, null, responseType);
    }

    @Override
    public <T> Future<T> post(String url, Map<String, String> headers, Object data,
        Type responseType) {
        return performRequest(Method.PUT, url, headers, data, responseType);
    }

    @Override
    public <T> Future<T> put(String url, Map<String, String> headers, Object data,
        Type responseType) {
        return performRequest(Method.PATCH, url, headers, data, responseType);
    }

    /**
     * Overloads without headers pass null, leaving ConverterRequest's empty header map in place.
     */
    @Override
    public <T> Future<T> get(String url, Type responseType) {
        return performRequest(Method.GET, url, null, null, responseType);
    }

    @Override
    public <T> Future<T> get(String url, Object data, Type responseType) {
        return performRequest(Method.POST, url, null, data, responseType);
    }

    @Override
    public <T> Future<T> post(String url, Type responseType) {
        return performRequest(Method.DELETE, url, null, null, responseType);
    }

    @Override
    public <T> Future<T> put(String url, Type responseType) {
        return performRequest(Method.HEAD, url, null, null, responseType);
    }

    @Override
    public <T> Future<T> post(String url, Object data, Type responseType) {
        return performRequest(Method.PUT, url, null, data, responseType);
    }

    @Override
    public <T> Future<T> put(String url, Object data, Type responseType) {
        return performRequest(Method.PATCH, url, null, data, responseType);
    }

}
