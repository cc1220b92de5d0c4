/*
 * Holds the converter and request queue shared by the converter-based clients; subclasses read
 * both fields directly when building and queueing requests.
 */
package app.http.client;

import app.http.Converter;

import com.android.volley.RequestQueue;

abstract class BaseClient {

    protected Converter converter;
    protected RequestQueue requestQueue;

    BaseClient(Converter converter, RequestQueue requestQueue) {
        this.converter = converter;
        this.requestQueue = requestQueue;
    }

}
