/*
 * Declares callback versions of the get, post and put overloads. Each call returns a Cancelable
 * for the pending request and hands either the result of type T or an HttpException to a
 * ResponseListener. Each verb has four shapes, with or without headers and body.
 */
package app.http;

import app.request.Cancelable;

import com.android.volley.RetryPolicy;

import java.lang.reflect.Type;
import java.util.Map;

public interface ListenerClient {

	/**
	 * A Volley RetryPolicy sets the request timeout and how many times a failed request is
	 * retried.
	 */
	void setRetryPolicy(RetryPolicy retryPolicy);

	<T> Cancelable get(String url, Object body, Type type,
			ResponseListener<T> listener);

	<T> Cancelable get(String url, Type type, ResponseListener<T> listener);

	<T> Cancelable get(String url, Map<String, String> headers, Object body,
			Type type, ResponseListener<T> listener);

	<T> Cancelable get(String url, Map<String, String> headers, Type type,
			ResponseListener<T> listener);

	<T> Cancelable post(String url, Object body, Type type,
			ResponseListener<T> listener);

	<T> Cancelable post(String url, Type type, ResponseListener<T> listener);

	<T> Cancelable post(String url, Map<String, String> headers, Object body,
			Type type, ResponseListener<T> listener);

	<T> Cancelable post(String url, Map<String, String> headers, Type type,
			ResponseListener<T> listener);

	<T> Cancelable put(String url, Object body, Type type,
			ResponseListener<T> listener);

	<T> Cancelable put(String url, Type type, ResponseListener<T> listener);

	<T> Cancelable put(String url, Map<String, String> headers, Object body,
			Type type, ResponseListener<T> listener);

	<T> Cancelable put(String url, Map<String, String> headers, Type type,
			ResponseListener<T> listener);

}
