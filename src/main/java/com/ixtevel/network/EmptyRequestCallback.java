/*
 * A RequestCallback whose three methods all do nothing, usable wherever a callback is required but
 * its outcome is not needed.
 */
package com.ixtevel.network;

public class EmptyRequestCallback implements RequestCallback {

    @Override
    public void onSuccess(String result) {

    }

    @Override
    public void onMessage(String result) {

    }

    @Override
    public void onError(String result, boolean errorFlag) {

    }
}
