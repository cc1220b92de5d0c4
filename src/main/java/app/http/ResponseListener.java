/*
 * Receives either the result of one request or its HttpException.
 */
package app.http;

public interface ResponseListener<T> {

	public void onResponse(T t);

	public void onErrorResponse(HttpException e);
}
