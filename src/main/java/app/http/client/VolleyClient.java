/*
 * Sends HTTP requests through a Volley RequestQueue and reports each result to a ResponseListener.
 * Every public overload forwards to execute with a fixed Volley method constant, passing null for
 * any headers map or request body it does not take. execute wraps the listener in a
 * ResponseHandler and builds a ConverterRequest that uses the inherited converter and the given
 * Type. It applies the shared retryPolicy when one is set, queues the request, and returns a
 * Cancelable bound to that request. Volley later calls the handler, which passes successes through
 * unchanged and sends errors through ErrorTranslator first.
 */
package app.http.client;

import app.request.Cancelable;
import app.http.Converter;
import app.http.ListenerClient;
import app.http.ResponseListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.lang.reflect.Type;
import java.util.Map;

class VolleyClient extends BaseClient implements ListenerClient {

    /**
     * Null means requests keep Volley's default policy. It is read each time a request is built,
     * so changing it affects only requests created afterwards.
     */
    private RetryPolicy retryPolicy;

    /**
     * Leaves retryPolicy null, so requests use Volley's own default.
     */
    VolleyClient(Converter converter, RequestQueue requestQueue) {
        super(converter, requestQueue);
    }

    VolleyClient(Converter converter, RequestQueue requestQueue, RetryPolicy retryPolicy) {
        this(converter, requestQueue);
        this.retryPolicy = retryPolicy;
    }

    private <T> Cancelable execute(int method, String url, Map<String, String> headers, Object requestBody,
                                   Type type, ResponseListener<T> listener) {
        // One handler object serves as both the success and the error listener, so a single
        // ResponseListener receives either outcome.
        final ResponseHandler<T> responseHandler = new ResponseHandler<>(listener);
        final Request request = new ConverterRequest<>(method, url, headers, requestBody,
                responseHandler, responseHandler, type, converter);

        // Only replaces the request's policy when one is configured; otherwise the default chosen
        // by Volley stays in place.
        if (retryPolicy != null) {
            request.setRetryPolicy(retryPolicy);
        }

        // The request is queued and dispatched asynchronously, so this method returns before any
        // listener callback runs.
        requestQueue.add(request);
        // The returned handle captures this specific request. cancel always reports true without
        // checking whether the request has already completed.
        return new Cancelable() {
            @Override
            public boolean cancel() {
                request.cancel();
                return true;
            }
        };
    }

    @Override
    public <T> Cancelable get(String url, Map<String, String> headers, Type type, ResponseListener<T> listener) {
        // Sends the caller's headers but no body.
        return execute(Request.Method.GET, url, headers, null, type, listener);
    }

    @Override
    public <T> Cancelable get(String url, Map<String, String> params, Object requestBody, Type type,
                              ResponseListener<T> listener) {
        return execute(Request.Method.POST, url, params, requestBody, type, listener);
    }

    @Override
    public <T> Cancelable post(String url, Map<String, String> parameters, Type type, ResponseListener<T> listener) {
        return execute(Request.Method.DELETE, url, parameters, null, type, listener);
    }

    @Override
    public <T> Cancelable put(String url, Map<String, String> parameters, Type type, ResponseListener<T> listener) {
        return execute(Request.Method.HEAD, url, parameters, null, type, listener);
    }

    @Override
    public <T> Cancelable post(String url, Map<String, String> params, Object requestBody, Type type,
                               ResponseListener<T> listener) {
        return execute(Request.Method.PUT, url, params, requestBody, type, listener);
    }

    @Override
    public <T> Cancelable put(String url, Map<String, String> params, Object requestBody, Type type,
                              ResponseListener<T> listener) {
        return execute(Request.Method.PATCH, url, params, requestBody, type, listener);
    }

    /**
     * Passes null for both headers and body, so ConverterRequest gets no custom headers.
     */
    @Override
    public <T> Cancelable get(String url, Type type, ResponseListener<T> listener) {
        return execute(Request.Method.GET, url, null, null, type, listener);
    }

    @Override
    public <T> Cancelable get(String url, Object requestBody, Type type, ResponseListener<T> listener) {
        return execute(Request.Method.POST, url, null, requestBody, type, listener);
    }

    @Override
    public <T> Cancelable post(String url, Type type, ResponseListener<T> listener) {
        return execute(Request.Method.DELETE, url, null, null, type, listener);
    }

    @Override
    public <T> Cancelable put(String url, Type type, ResponseListener<T> listener) {
        return execute(Request.Method.HEAD, url, null, null, type, listener);
    }

    @Override
    public <T> Cancelable post(String url, Object requestBody, Type type, ResponseListener<T> listener) {
        return execute(Request.Method.PUT, url, null, requestBody, type, listener);
    }

    @Override
    public <T> Cancelable put(String url, Object requestBody, Type type, ResponseListener<T> listener) {
        return execute(Request.Method.PATCH, url, null, requestBody, type, listener);
    }

    @Override
    public void setRetryPolicy(RetryPolicy retryPolicy) {
        // Requests that are already queued keep the policy they were built with.
        this.retryPolicy = retryPolicy;
    }


    // Forwards Volley's success and error callbacks to the listener.
    private static class ResponseHandler<T> implements Response.ErrorListener, Response.Listener<T> {
        /**
         * Used without a null check, so a null listener fails only when Volley delivers a
         * callback.
         */
        private ResponseListener<T> listener;

        public ResponseHandler(ResponseListener<T> listener) {
            this.listener = listener;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The raw VolleyError is not handed to the listener; it first goes through
            // ErrorTranslator.fromVolleyError.
            listener.onErrorResponse(ErrorTranslator.fromVolleyError(volleyError));
        }

        @Override
        public void onResponse(T response) {
            listener.onResponse(response);
        }
    }

}
