/*
 * Performs HTTP requests synchronously. Each call builds a ConverterRequest, queues it on the
 * Volley queue and blocks the calling thread on a RequestFuture until the converted body arrives
 * or the timeout passes. The future is both success and error listener, so a Volley failure
 * surfaces from get() as an ExecutionException, which ErrorTranslator maps to an HttpException.
 * Every overload funnels into performRequest, passing null for absent headers or body.
 */
package app.http.client;

import app.http.BlockingClient;
import app.http.Converter;
import app.http.ErrorCode;
import app.http.HttpException;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class BlockingClientImpl extends BaseClient implements BlockingClient {

    /**
     * Upper bound for each wait in performRequest, in milliseconds; BaseClientFactory passes
     * DEFAULT_TIMEOUT.
     */
    private long timeoutMillis;

    BlockingClientImpl(Converter dataConverter, RequestQueue requestQueue,
        long timeoutMillis) {
        super(dataConverter, requestQueue);
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * The unchecked cast to T trusts that the converter produced responseType; a mismatch only
     * shows up as a ClassCastException where the caller uses the result.
     */
    private <T> T performRequest(int method, String url, Map<String, String> headers,
        Object requestBody, Type responseType) throws HttpException {

        RequestFuture requestFuture = RequestFuture.newFuture();
        ConverterRequest request = new ConverterRequest(
            method, url, headers, requestBody, requestFuture, requestFuture, responseType, converter);
        // Linking the request lets cancelling the future also cancel the queued request.
        requestFuture.setRequest(request);

        // Volley runs the request on its own threads; the queue built by QueueFactory delivers
        // results on the main thread, so waiting below on the main thread would hold up that
        // delivery until the timeout.
        requestQueue.add(request);

        try {
            // A timeout only ends the wait; the request is not cancelled and may still run to
            // completion in the queue.
            return (T) requestFuture.get(timeoutMillis, TimeUnit.MILLISECONDS);

        } catch (InterruptedException e) {
            throw new HttpException(ErrorCode.INTERRUPTED_ERROR, e);
        } catch (TimeoutException e) {
            throw new HttpException(ErrorCode.TIMEOUT_ERROR, e);
        } catch (ExecutionException e) {
            // The Volley error arrives as the cause of the ExecutionException; the translator
            // unwraps and classifies it.
            throw ErrorTranslator.fromExecutionException(e);
        }

    }

    @Override
    public <T> T get(String url, Map<String, String> headers, Type responseType)
        throws HttpException {
        return performRequest(Method.GET, url, headers, null, responseType);
    }

    @Override
    public <T> T get(String url, Map<String, String> headers, Object data, Type responseType)
        throws HttpException {
        return performRequest(Method.POST, url, headers, data, responseType);
    }

    @Override
    public <T> T post(String url, Map<String, String> headers, Type responseType)
        throws HttpException {
        return performRequest(Method.POST, url, headers, null, responseType);
    }

    @Override
    public <T> T put(String url, Map<String, String> headers, Type responseType)
        throws HttpException {
        return performRequest(Method.PUT, url, headers, null, responseType);
    }

    @Override
    public <T> T post(String url, Map<String, String> headers, Object data, Type responseType)
        throws HttpException {
        return performRequest(Method.POST, url, headers, data, responseType);
    }

    @Override
    public <T> T put(String url, Map<String, String> headers, Object data, Type responseType)
        throws HttpException {
        return performRequest(Method.PUT, url, headers, data, responseType);
    }

    /**
     * Overloads without headers pass null, which ConverterRequest replaces with an empty header
     * map.
     */
    @Override
    public <T> T get(String url, Type responseType) throws HttpException {
        return performRequest(Method.GET, url, null, null, responseType);
    }

    @Override
    public <T> T get(String url, Object data, Type responseType) throws HttpException {
        return performRequest(Method.POST, url, null, data, responseType);
    }

    @Override
    public <T> T post(String url, Type responseType) throws HttpException {
        return performRequest(Method.POST, url, null, null, responseType);
    }

    @Override
    public <T> T put(String url, Type responseType) throws HttpException {
        return performRequest(Method.PUT, url, null, null, responseType);
    }

    @Override
    public <T> T post(String url, Object data, Type responseType) throws HttpException {
        return performRequest(Method.POST, url, null, data, responseType);
    }

    @Override
    public <T> T put(String url, Object data, Type responseType) throws HttpException {
        return performRequest(Method.PUT, url, null, data, responseType);
    }

}
