/*
 * Implements FileClient by wrapping each transfer in a task and running it on the shared executor
 * under a TaskController. Downloads use FileDownloadTask, which stages bytes in cacheDir, and
 * uploads use MultipartUploadTask, which parses the reply with the converter. The same headers map
 * goes on every request. The listener-only overloads wrap a ResponseListener in a ProgressListener
 * that ignores start and progress and forwards only the outcome.
 */
package app.http.impl;

import app.http.Converter;
import app.http.ErrorCode;
import app.http.FileClient;
import app.http.HttpException;
import app.http.ProgressListener;
import app.http.ResponseListener;
import app.http.TaskControl;
import app.request.Cancelable;

import java.io.File;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class DefaultFileClient implements FileClient {

	private File cacheDir;
	private ExecutorService executor;
	private Converter converter;
	private Map<String, String> headers;

	public DefaultFileClient(File cacheDir, ExecutorService executor,
			Converter converter, Map<String, String> headers) {
		this.cacheDir = cacheDir;
		this.executor = executor;
		this.converter = converter;
		this.headers = headers;
	}

	/**
	 * Unlike the ProgressListener overload, this one starts the task at once. A malformed URL
	 * reaches listener.onErrorResponse instead of being thrown.
	 */
	@Override
	public void download(String url, File outFile,
			final ResponseListener<File> listener) {
		try {
			TaskControl control = download(url, outFile,
					new ProgressListener<File>() {

						@Override
						public void onStart() {

						}

						@Override
						public void onProgress(long progress, long total) {

						}

						@Override
						public void onError(HttpException e) {
							listener.onErrorResponse(e);
						}

						@Override
						public void onSuccess(File t) {
							listener.onResponse(t);
						}
					});

			control.start();
		} catch (HttpException e) {
			listener.onErrorResponse(e);
		}
	}

	/**
	 * Builds the controller but does not submit the task, so no transfer begins until the caller
	 * calls start on the returned TaskControl. A URL string with no protocol makes new URL throw,
	 * and that is rethrown as BAD_REQUEST_ERROR.
	 */
	@Override
	public TaskControl download(String url, File outFile,
			ProgressListener<File> listener) throws HttpException {
		try {
			FileDownloadTask task = new FileDownloadTask(cacheDir, url,
					outFile, headers, listener);
			return new TaskController(executor, task);
		} catch (MalformedURLException e) {
			throw new HttpException(ErrorCode.BAD_REQUEST_ERROR, e);
		}
	}

	/**
	 * Task failures go to listener.onErrorResponse, but a malformed URL is thrown as
	 * HttpException, because this overload does not catch it.
	 */
	@Override
	public <T> void upload(String url, String name, File upload,
			Type responseType, final ResponseListener<T> listener)
			throws HttpException {
		upload(url, name, upload, responseType, new ProgressListener<T>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(long progress, long total) {

			}

			@Override
			public void onError(HttpException e) {
				listener.onErrorResponse(e);
			}

			@Override
			public void onSuccess(T t) {
				listener.onResponse(t);
			}
		});
	}

	/**
	 * Unlike download, this overload starts the task at once. The returned Cancelable stops the
	 * controller, which raises the task's paused flag so the body aborts at its next check.
	 */
	@Override
	public <T> Cancelable upload(String url, String name, File upload,
			Type responseType, ProgressListener<T> listener)
			throws HttpException {
		try {
			MultipartUploadTask<T> task = new MultipartUploadTask<T>(url, name,
					upload, headers, converter, responseType, listener);
			final TaskController controller = new TaskController(executor, task);
			controller.start();
			return new Cancelable() {
				@Override
				public boolean cancel() {
					// If the task already stopped itself after finishing, stop does nothing, but
					// cancel still returns true.
					controller.stop();
					return true;
				}
			};
		} catch (MalformedURLException e) {
			throw new HttpException(ErrorCode.BAD_REQUEST_ERROR, e);
		}
	}

}
