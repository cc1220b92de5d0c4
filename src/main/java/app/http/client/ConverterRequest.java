/*
 * A Volley request whose body and response both pass through a pluggable Converter. The
 * constructor serialises the request object to a string once, getBody encodes it as UTF-8 and
 * labels it JSON, and parseNetworkResponse decodes the response bytes and converts them to the
 * requested Type on Volley's worker thread. The parsed object then reaches the listener through
 * deliverResponse; any failure while decoding or converting becomes a ParseError, which goes to
 * the error listener instead.
 */
package app.http.client;

import app.http.Converter;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;

class ConverterRequest<T> extends Request<T> {

    private static final String CHARSET = "utf-8";
    /**
     * This header stays in the map that getHeaders returns, so it is sent along with the request.
     */
    private static final String RESPONSE_CHARSET_HEADER = "luobo-response-charset";
    private static final String JSON_CONTENT_TYPE = String.format("application/json; charset=%s", CHARSET);

    private final Type responseType;
    private final Listener<T> listener;

    private String requestBody = null;
    private Converter converter;

    /**
     * Empty by default, so getHeaders and the charset lookup never see null when the caller passes
     * no headers.
     */
    private Map<String, String> headers = Collections.emptyMap();

    ConverterRequest(
        int method, String url, Map<String, String> headers,
        Object requestBody, Listener<T> listener, ErrorListener errorListener, Type responseType,
        Converter converter) {

        super(method, url, errorListener);

        // Checked even when there is no body, so a missing converter fails at construction and not
        // later during parsing.
        if (converter == null) {
            throw new NullPointerException("mapper is null");
        }

        this.listener = listener;
        this.responseType = responseType;
        if (headers != null) {
            this.headers = headers;
        }

        if (requestBody != null) {
            // Serialised once, on the caller's thread; a converter exception propagates out of the
            // constructor before anything is queued.
            this.requestBody = converter.convertToString(requestBody);
        }

        this.converter = converter;
        // Responses are neither read from nor written to the request queue's disk cache, so each
        // call goes to the network.
        setShouldCache(false);

    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        String parsed;
        Response<T> result;
        try {

            // a charset given in the request headers takes precedence over the response's own
            String charset = headers.get(RESPONSE_CHARSET_HEADER);
            if (charset == null) {
                // Volley falls back to ISO-8859-1 when the Content-Type declares no charset; for
                // example, application/json; charset=utf-8 yields utf-8.
                charset = HttpHeaderParser.parseCharset(response.headers);
            }

            // An unknown charset name throws UnsupportedEncodingException, which the catch below
            // turns into a ParseError.
            parsed = new String(response.data, charset);

            // The conversion is unchecked; a result of the wrong type only fails where the listener
            // uses it.
            T object = converter.convertToObject(parsed, responseType);
            result = Response.success(object,
                HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            // Catches every exception, including the converter's runtime exceptions, so none
            // escapes to Volley's worker thread.
            result = Response.error(new ParseError(e));

        }

        return result;

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return JSON_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {

        byte[] result = null;
        try {

            if (requestBody != null) {
                // Stays null when there is no body, and Volley then sends none.
                result = requestBody.getBytes(CHARSET);
            }

        } catch (UnsupportedEncodingException e) {
            VolleyLog.d(
                "Unsupported Encoding while trying to get the bytes of %s using %s",
                requestBody, CHARSET);
        }

        return result;

    }

}
