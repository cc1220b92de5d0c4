/*
 * Holds one process-wide Volley RequestQueue. The queue is created eagerly when the class is
 * initialized, backed by a "volley" directory under external storage through QueueFactory, and
 * getInstance().getRequestQueue() returns that same queue on every call.
 */
package com.ixtevel.itom.volleyrequest;

import app.http.client.QueueFactory;

import android.os.Environment;

import com.android.volley.RequestQueue;

import java.io.File;

public class RequestQueueHolder {

    private final static RequestQueueHolder instance = new RequestQueueHolder();

    public static RequestQueueHolder getInstance() {
        return instance;
    }

    private RequestQueueHolder() {
        initRequestQueue();
    }

    private RequestQueue queue;

    private void initRequestQueue() {
        File file = new File(Environment.getExternalStorageDirectory(), "volley");
        this.queue = QueueFactory.createRequestQueue(file);
    }

    public RequestQueue getRequestQueue() {
        return this.queue;
    }
}
