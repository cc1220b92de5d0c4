/*
 * Declares the same get, post and put overloads as the blocking client, but each call returns a
 * Future for the result of type T instead of the value itself. Each verb has four shapes, with or
 * without headers and body, and no method declares HttpException.
 */
package app.http;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.Future;

public interface FutureClient {

	<T> Future<T> get(String url, Object body, Type type);

	<T> Future<T> get(String url, Type type);

	<T> Future<T> get(String url, Map<String, String> headers, Object body,
			Type type);

	<T> Future<T> get(String url, Map<String, String> headers, Type type);

	<T> Future<T> post(String url, Object body, Type type);

	<T> Future<T> post(String url, Type type);

	<T> Future<T> post(String url, Map<String, String> headers, Object body,
			Type type);

	<T> Future<T> post(String url, Map<String, String> headers, Type type);

	<T> Future<T> put(String url, Object body, Type type);

	<T> Future<T> put(String url, Type type);

	<T> Future<T> put(String url, Map<String, String> headers, Object body,
			Type type);

	<T> Future<T> put(String url, Map<String, String> headers, Type type);

}
