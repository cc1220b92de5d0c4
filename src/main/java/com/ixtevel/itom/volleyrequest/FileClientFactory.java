/*
 * Builds file clients that cache in external storage when it is mounted and otherwise in internal
 * storage, convert data with the shared Gson instance and send the business headers.
 */
package com.ixtevel.itom.volleyrequest;

import app.http.FileClient;
import app.http.client.GsonConverter;
import app.http.impl.DefaultFileClient;
import com.ixtevel.network.GsonProvider;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Executors;

public class FileClientFactory
{
    private static File getCacheDir(Context context)
    {
        // Only a fully mounted state selects external storage; read-only or absent media fall back
        // to the internal cache.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? context.getExternalCacheDir() : context.getCacheDir();
    }

    public static FileClient createSingleThreadFileClient(Context context)
    {
        Map<String, String> headers = BusinessConstants.getBusinessHeaders();
        // Each call creates its own one-thread executor, so a client runs its tasks one at a time
        // in order.
        return new DefaultFileClient(getCacheDir(context), Executors.newSingleThreadExecutor(), new GsonConverter(GsonProvider.getInstance().getGson()), headers);
    }
}
