/*
 * Declares downloading a URL into a local File and uploading a File under a field name. Each comes
 * with a plain ResponseListener or with a ProgressListener that also reports start and progress.
 */
package app.http;

import app.request.Cancelable;

import java.io.File;
import java.lang.reflect.Type;

public interface FileClient {

	void download(String url, File outFile,
			ResponseListener<File> listener) throws HttpException;

	TaskControl download(String url, File outFile,
			ProgressListener<File> listener) throws HttpException;

	<T> void upload(String url, String name, File upload, Type responseType,
			ResponseListener<T> listener) throws HttpException;

	<T> Cancelable upload(String url, String name, File upload,
			Type responseType, ProgressListener<T> listener)
			throws HttpException;

}
