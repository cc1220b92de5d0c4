/*
 * Declares synchronous get, post and put calls that return a result of type T, described by the
 * reflected Type argument, or throw HttpException. Each verb has the same four overloads: with or
 * without a headers map, and with or without a request body object.
 */
package app.http;

import java.lang.reflect.Type;
import java.util.Map;

public interface BlockingClient {

	<T> T get(String url, Object body, Type type) throws HttpException;

	<T> T get(String url, Type type) throws HttpException;

	<T> T get(String url, Map<String, String> headers, Object body, Type type)
			throws HttpException;

	<T> T get(String url, Map<String, String> headers, Type type)
			throws HttpException;

	<T> T post(String url, Object body, Type type) throws HttpException;

	<T> T post(String url, Type type) throws HttpException;

	<T> T post(String url, Map<String, String> headers, Object body, Type type)
			throws HttpException;

	<T> T post(String url, Map<String, String> headers, Type type)
			throws HttpException;

	<T> T put(String url, Object body, Type type) throws HttpException;

	<T> T put(String url, Type type) throws HttpException;

	<T> T put(String url, Map<String, String> headers, Object body, Type type)
			throws HttpException;

	<T> T put(String url, Map<String, String> headers, Type type)
			throws HttpException;

}
