/*
 * A Volley request that saves the response body to a file instead of parsing it.
 * parseNetworkResponse runs on the worker thread and writes the full body, already held in memory,
 * to the target; success hands the File to deliverFile, and failure reaches the same callback
 * through ErrorTranslator.
 */
package app.http.client;

import app.http.ResponseListener;
import app.util.IoUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileRequest extends Request<File> {

    private File targetFile;
    private ResponseListener<File> callback;

    @Override
    protected void deliverResponse(File response) {
        deliverFile(response);
    }

    public FileRequest(int method, String url, final ResponseListener<File> callback, File target) {

        // The anonymous error listener adapts Volley errors to HttpException so the callback sees
        // a single exception type.
        super(method, url, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onErrorResponse(ErrorTranslator.fromVolleyError(error));
            }

        });

        this.targetFile = target;
        this.callback = callback;

    }

    @Override
    protected Response<File> parseNetworkResponse(NetworkResponse response) {

        // Any existing file is removed first so the new body replaces it.
        if (targetFile.exists()) {
            targetFile.delete();
        }

        // Creates missing parent directories; if that fails, the stream opened below throws and
        // the request ends in a ParseError.
        targetFile.getParentFile().mkdirs();

        FileOutputStream fos = null;
        Response<File> result;

        try {

            fos = new FileOutputStream(targetFile);
            fos.write(response.data);

            // A null cache entry means the downloaded body is not stored in the request queue's
            // cache.
            result = Response.success(targetFile, null);

        } catch (FileNotFoundException e) {
            result = Response.error(new ParseError(e));

        } catch (IOException e) {
            result = Response.error(new ParseError(e));

        } finally {
            // Closed on every path, including after a failed write.
            IoUtils.closeQuietly(fos);
        }

        return result;

    }

    /**
     * Protected hook so a subclass can change how the saved file is handed on; it runs where the
     * queue delivers responses.
     */
    protected void deliverFile(File file) {
        callback.onResponse(file);
    }
}
