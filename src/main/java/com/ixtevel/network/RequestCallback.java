/*
 * Receives request outcomes; in RequestManager, errorFlag is TRUE_FLAG when result holds a string
 * resource text and FALSE_FLAG when result is empty.
 */
package com.ixtevel.network;

public interface RequestCallback {
    public static boolean FALSE_FLAG = false;
    public static boolean TRUE_FLAG  = true;

    void onSuccess(String result);
    void onError(String result,boolean errorFlag);
    void onMessage(String result);
}
