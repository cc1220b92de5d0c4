/*
 * Runs GET requests through HttpClientHelper on a new thread per call and reports each outcome
 * through one RequestCallback method. An empty URL or no network is reported at once on the
 * caller's thread; results from the worker thread are posted through the Handler.
 */
package com.ixtevel.network;

import android.content.Context;
import android.os.Handler;

import com.car.wifi.R;
import com.ixtevel.AppAplication;
import com.ixtevel.util.BitmapBlurUtil;
import com.ixtevel.util.StringHelper;
import com.ixtevel.itom.volleyrequest.AsyncRequest;

import java.util.Map;

public class RequestManager {
    private static RequestManager instance = new RequestManager();
    /**
     * Must be set through setContext before sendRequest, which reads it for the network check and
     * for the error strings.
     */
    private Context context;

    public static RequestManager getInstance() {
        return instance;
    }

    /**
     * Handler() binds to the Looper of the thread that initializes this class, and every posted
     * callback runs there, so that thread needs a Looper.
     */
    private Handler handler = new Handler();

    private RequestManager() {
    }

    public void setContext(Context context){
        this.context = context;
    }

    public void sendRequest(final boolean enabled, final String url, final Map<String, String> params, final String charset, final RequestCallback callback) {
        // Returns right after this error, so no thread is started.
        if(StringHelper.isEmpty(url)) {
            callback.onError("", RequestCallback.FALSE_FLAG);
            return;
        }

        if (BitmapBlurUtil.isNetworkAvailable(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String result = HttpClientHelper.get(enabled, url, params, charset);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(result);
                            }
                        });
                    } catch (IllegalStateException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(!AsyncRequest.checkNetwork(AppAplication.getAppContext())) {
                                    callback.onError(context.getResources().getString(R.string.network_unstable), RequestCallback.TRUE_FLAG);
                                } else {
                                    callback.onError(context.getResources().getString(R.string.mifi_unbind), RequestCallback.TRUE_FLAG);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError("", RequestCallback.FALSE_FLAG);
                            }
                        });
                    }
                }
            }).start();
        } else {
            callback.onError(context.getResources().getString(R.string.network_unstable), RequestCallback.TRUE_FLAG);
        }
    }
}
