/*
 * Downloads a URL to a target file in two stages. Bytes first go to a temp file in the cache
 * directory, named by HashUtils.md5Hex of the URL, and the temp file is copied to the target only
 * if the task was not paused. Each request sends a Range header taken from the temp file's current
 * length, so when the controller resubmits this same task, the new run appends where the last one
 * stopped. The paused flag is polled between steps and inside the read loop, and every failure
 * goes to the listener's onError rather than to the executor.
 */
package app.http.impl;

import app.http.ErrorCode;
import app.http.HttpException;
import app.http.ProgressListener;
import app.util.HashUtils;
import app.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

class FileDownloadTask extends BaseTask<Boolean> {

	private File tempFile;
	private File target;
	private URL url;
	private Map<String, String> headers = Collections.emptyMap();
	private ProgressListener<File> listener;

	public FileDownloadTask(File dir, String urlSpec, File outFile,
			Map<String, String> headers, ProgressListener<File> listener)
			throws MalformedURLException {
		this.url = new URL(urlSpec);
		this.target = outFile;
		if (headers != null) {
			this.headers = headers;
		}
		this.listener = listener;
		// Deleting any leftover temp file makes each new task start from byte 0; only a resume of
		// this same task continues a partial file.
		this.tempFile = new File(dir, HashUtils.md5Hex(urlSpec));
		if (tempFile.exists()) {
			tempFile.delete();
		}
	}

	@Override
	public Boolean call() throws Exception {
		return download();
	}

	/**
	 * Returns true on every path, so the outcome is known only through the listener; after a
	 * resume it runs again and calls onStart again.
	 */
	public Boolean download() throws Exception {
		try {
			listener.onStart();
			fetch(tempFile);
			// A pause during fetch leaves the partial temp file in place and skips the copy to the
			// target.
			if (!isPaused()) {
				IoUtils.copyFile(tempFile, target);
			}
			// Checked again because a pause can arrive during the copy. Stopping the control moves
			// the controller to STOPED, after which start and resume do nothing.
			if (!isPaused()) {
				listener.onSuccess(target);
				getControl().stop();
			}
		} catch (Throwable e) {
			// Any failure, including an unexpected response code, is reported as UNKNOWN_ERROR,
			// and the temp file is kept.
			listener.onError(new HttpException(ErrorCode.UNKNOWN_ERROR, e));
		}
		return true;
	}

	private void fetch(File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Resume offset: if 1000 bytes are already in the temp file, the request asks for
		// "bytes=1000-".
		long start = file.length();
		connection.setRequestProperty("Range", "bytes=" + start + "-");
		// Caller headers are set after Range, so a Range entry among them replaces the computed
		// one.
		Set<Entry<String, String>> set = headers.entrySet();
		for (Entry<String, String> entry : set) {
			connection.setRequestProperty(entry.getKey(), entry.getValue());
		}
		if (!isPaused()) {
			connection.connect();
			int totalSize = connection.getContentLength();
			int responseCode = connection.getResponseCode();
			// When the length is unknown (getContentLength gives -1), the total sent to onProgress
			// stays Integer.MAX_VALUE. Otherwise it is the remaining length plus the bytes already
			// held, so 1000 held and 500 remaining gives 1500.
			long totalBytes = Integer.MAX_VALUE;
			if (totalSize >= 0) {
				totalBytes = totalSize + start;
			}
			// 416 means the requested range is not available. If start differs from the reported
			// length, the temp file is deleted and fetch retries from byte 0; if they are equal,
			// nothing is written.
			if (responseCode == 416) {
				if (start != totalSize) {
					file.delete();
					fetch(file);
				}
			} else if (responseCode == HttpURLConnection.HTTP_OK) {
				// 200 means the server sent the whole body rather than the range, so the file is
				// overwritten from the start.
				writeStream(connection, file, false, totalBytes);
			} else if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
				// 206 carries only the requested range, so its bytes are appended to what is
				// already on disk.
				writeStream(connection, file, true, totalBytes);
			} else {
				throw new IOException("Unexpected response code " + responseCode);
			}
		}
	}

	private void writeStream(HttpURLConnection connection, File outFile,
			boolean append, long totalBytes) throws IOException {
		BufferedInputStream is = null;
		BufferedOutputStream os = null;
		try {
			is = new BufferedInputStream(connection.getInputStream());
			os = new BufferedOutputStream(new FileOutputStream(outFile, append));
			byte[] buf = new byte[1024];
			long diff = 0;
			long completedBytes = 0;
			// When appending, progress counts start from the bytes already on disk.
			if (append) {
				diff = outFile.length();
				completedBytes += diff;
			}
			int len = 0;
			while ((len = is.read(buf)) != -1) {
				// A pause stops the loop before the chunk just read is written, so the file holds
				// only whole writes, and the next Range starts at its length.
				if (isPaused()) {
					break;
				}
				completedBytes += len;
				os.write(buf, 0, len);
				// Runs on the executor thread once per chunk of at most 1024 bytes.
				listener.onProgress(completedBytes, totalBytes);
			}
		} finally {
			IoUtils.closeQuietly(is);
			IoUtils.closeQuietly(os);
		}
	}

}
