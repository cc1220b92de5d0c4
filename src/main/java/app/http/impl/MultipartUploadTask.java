/*
 * Sends one file as a multipart/form-data POST and parses the server's reply into the response
 * type with the Converter. execute opens the connection, writes the body (opening part, file
 * bytes, closing boundary) while reporting byte progress, then reads the reply and passes the
 * parsed value to onSuccess. The paused flag is checked before the body is sent, between file
 * chunks and while the reply is read. Any exception ends in onError with UNKNOWN_ERROR.
 */
package app.http.impl;

import app.http.Converter;
import app.http.ErrorCode;
import app.http.HttpException;
import app.http.ProgressListener;
import app.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MultipartUploadTask<T> extends BaseTask<Boolean> {

	public static final String MULTIPART_TYPE = "multipart/form-data";
	public static final String BOUNDARY = "7cd4a6d158c";
	/**
	 * Each part opens with "--" plus the boundary, and the body ends with the boundary followed by
	 * another "--".
	 */
	public static final String BOUNDARY_LINE = "--" + BOUNDARY;
	public static final String BOUNDARY_END = "--" + BOUNDARY + "--";

	private URL url;
	private String fieldName;
	private File file;
	/**
	 * The empty default turns the header loop into a no-op when null headers are passed.
	 */
	private Map<String, String> headers = Collections.emptyMap();
	private ProgressListener<T> listener;
	private Type responseType;
	private Converter converter;

	public MultipartUploadTask(String urlSpec, String fieldName, File file,
			Map<String, String> headers, Converter converter,
			Type responseType, ProgressListener<T> listener)
			throws MalformedURLException {
		this.url = new URL(urlSpec);
		this.fieldName = fieldName;
		this.file = file;
		if (headers != null) {
			this.headers = headers;
		}
		this.converter = converter;
		this.listener = listener;
		this.responseType = responseType;
	}

	@Override
	public Boolean call() throws Exception {
		return execute();
	}

	/**
	 * Returns true on every path, so the outcome is known only through the listener. A null
	 * connection means a pause came before the body was sent: onSuccess is skipped, but the
	 * control is still stopped.
	 */
	public Boolean execute() throws Exception {
		try {
			listener.onStart();
			HttpURLConnection connection = openConnection();
			if (connection != null) {
				listener.onSuccess(readResponse(connection, responseType));
			}
			getControl().stop();
		} catch (Throwable e) {
			listener.onError(new HttpException(ErrorCode.UNKNOWN_ERROR, e));
		}

		return true;
	}

	private HttpURLConnection openConnection() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// The Content-Type names the boundary so the server can split the body into parts.
		connection.setRequestProperty("Content-Type", MULTIPART_TYPE
				+ "; boundary=" + BOUNDARY);
		// Caller headers come after, so a Content-Type among them replaces the multipart one.
		Set<Entry<String, String>> set = headers.entrySet();
		for (Entry<String, String> entry : set) {
			connection.setRequestProperty(entry.getKey(), entry.getValue());
		}
		connection.setRequestMethod("POST");
		// make multi part body start
		StringBuilder part = new StringBuilder();
		// Opening part: a boundary line, a Content-Disposition that uses fieldName as both the
		// field name and the filename, an octet-stream type, and a blank line before the file
		// bytes.
		part.append(BOUNDARY_LINE).append("\r\n");
		part.append("Content-Disposition: form-data; name=\"").append(fieldName)
				.append("\"; filename=\"").append(fieldName)
				.append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");

		StringBuilder closingPart = new StringBuilder();
		// The leading CRLF ends the file bytes before the final boundary line.
		closingPart.append("\r\n").append(BOUNDARY_END).append("\r\n");

		FileInputStream fis = null;
		OutputStream os = null;
		try {
			// A pause here returns null before any output stream is opened, so no body is written.
			if (isPaused()) {
				return null;
			}
			connection.setDoOutput(true);
			os = connection.getOutputStream();
			fis = new FileInputStream(file);
			// getBytes uses the platform default charset, so a non-ASCII fieldName is encoded with
			// that charset.
			writeBody(os, fis, part.toString().getBytes(), closingPart.toString()
					.getBytes(), file.length());
		} finally {
			IoUtils.closeQuietly(fis);
			IoUtils.closeQuietly(os);
		}
		// Only the request stream is closed here; readResponse reads the reply from the same
		// connection.
		return connection;
	}

	private void writeBody(OutputStream os, InputStream is, byte[] part,
			byte[] closingPart, long length) throws IOException {
		// The total counts both text parts and the file. With fieldName "file", the opening part
		// is 119 bytes and the closing part 19, so a 1000-byte file gives 1138.
		long totalBytes = length + part.length + closingPart.length;
		long completedBytes = 0;
		// Progress is reported at 0, after the opening part (119 in the example), after each file
		// chunk, and after the closing part (1138).
		listener.onProgress(completedBytes, totalBytes);
		os.write(part);
		completedBytes += part.length;
		listener.onProgress(completedBytes, totalBytes);
		// A pause after the header fails the upload before the body is sent.
		if (isPaused()) {
			throw new IOException("Upload paused");
		}
		int len = 0;
		byte[] buf = new byte[1024];
		while ((len = is.read(buf)) != -1) {
			// A pause mid-file fails the upload too, so no truncated file is sent.
			if (isPaused()) {
				throw new IOException("Upload paused");
			}
			completedBytes += len;
			os.write(buf, 0, len);
			listener.onProgress(completedBytes, totalBytes);
		}
		// The closing part is written only once the file has been read to end of stream.
		os.write(closingPart);
		completedBytes += closingPart.length;
		listener.onProgress(completedBytes, totalBytes);
	}

	/**
	 * For an error status of 400 or above, HttpURLConnection.getInputStream throws IOException,
	 * which execute reports as UNKNOWN_ERROR.
	 */
	private T readResponse(HttpURLConnection connection, Type type)
			throws IOException {
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			is = connection.getInputStream();
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				// A pause stops reading, but whatever has arrived is still passed to the
				// converter.
				if (isPaused()) {
					break;
				}
				baos.write(buffer, 0, len);
			}
			// Without a converter the method returns null, and execute passes that null to
			// onSuccess.
			if (converter != null) {
				byte[] data = baos.toByteArray();
				// The reply is decoded as UTF-8 whatever charset the server declares.
				String s = new String(data, "utf-8");
				return converter.convertToObject(s, type);
			}
		} finally {
			IoUtils.closeQuietly(is);
			IoUtils.closeQuietly(baos);
		}
		return null;
	}

}
