/*
 * Downloads files through the Volley queue: download queues a FileRequest that writes the whole
 * response body to the target file and reports either the File or a translated HttpException to
 * the callback. The call returns at once and the result arrives later through the queue's
 * delivery.
 */
package app.http.client;

import app.request.Cancelable;
import app.http.FileClient;
import app.http.HttpException;
import app.http.ProgressListener;
import app.http.ResponseListener;
import app.http.TaskControl;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.io.File;
import java.lang.reflect.Type;

class FileClientImpl implements FileClient {

    private RequestQueue requestQueue;

    FileClientImpl(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }


    @Override
    public void download(String url, File target, ResponseListener<File> callback) {
        // Nothing is returned, so this download cannot be cancelled through this method.
        FileRequest fileRequest = new FileRequest(Request.Method.GET, url, callback, target);
        requestQueue.add(fileRequest);
    }

    @Override
    public TaskControl download(String url, File target, ProgressListener<File> callback) {
        throw new UnsupportedOperationException("this method is not implemented yet!");
    }

    @Override
    public <T> void upload(String url,
        String fileFieldName ,File file, Type responseType, ResponseListener<T> callback)
        throws HttpException {
        throw new UnsupportedOperationException("this method is not implemented yet!");
    }

    @Override
    public <T> Cancelable upload(String url, String fileFieldName, File file,
        Type responseType, ProgressListener<T> callback) throws HttpException {
        throw new UnsupportedOperationException("this method is not implemented yet!");
    }

}
