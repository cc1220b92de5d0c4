/*
 * Callbacks that a long task fires as it starts, advances by byte counts, fails, or finishes with
 * its result.
 */
package app.http;

public interface ProgressListener<T> {
	
	public void onStart();

	public void onProgress(long progress, long total);

	public void onError(HttpException e);

	public void onSuccess(T t);

}
