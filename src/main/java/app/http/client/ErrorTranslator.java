/*
 * Maps Volley failures onto HttpException codes so callers of the clients handle one exception
 * type. fromExecutionException unwraps a future's failure and defers to fromVolleyError when the
 * cause is a VolleyError; any other cause becomes UNKNOWN_ERROR.
 */
package app.http.client;

import app.http.ErrorCode;
import app.http.HttpException;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.concurrent.ExecutionException;

public class ErrorTranslator {

    public static HttpException fromVolleyError(VolleyError error) {

        // Exact class comparison, not instanceof: a subclass of any listed error, including a
        // custom VolleyError, falls through to UNKNOWN_ERROR.
        Class<? extends VolleyError> errorClass = error.getClass();
        // The error's cause, not the Volley error itself, goes into the HttpException, so it is
        // null for errors built only from a response.
        Throwable cause = error.getCause();

        return ParseError.class == errorClass ? new HttpException(
            ErrorCode.PARSE_ERROR, cause) : NetworkError.class == errorClass ? new HttpException(
            ErrorCode.NETWORK_ERROR, cause) : NoConnectionError.class == errorClass ? new HttpException(
            ErrorCode.NO_CONNECTION_ERROR, cause) : AuthFailureError.class == errorClass ? new HttpException(
            ErrorCode.AUTH_FAILURE_ERROR, cause) : ServerError.class == errorClass ? new HttpException(
            ErrorCode.SERVER_ERROR, cause) : TimeoutError.class == errorClass ? new HttpException(
            ErrorCode.TIMEOUT_ERROR, cause) : new HttpException(ErrorCode.UNKNOWN_ERROR, cause);

    }

    public static HttpException fromExecutionException(ExecutionException e) {
        Throwable cause = e.getCause();
        return cause instanceof VolleyError ? fromVolleyError((VolleyError) cause) : new HttpException(
            ErrorCode.UNKNOWN_ERROR, cause);
    }

}
