/*
 * Checks that BitmapLoader, given a drawable resource and no cache, reports success through
 * onBitmapLoaded alone and never calls onLoadFailed.
 */
package com.ixtevel.itom.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.car.wifi.AppRun;
import com.car.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

    @Test
    public void resourceLoadedWithoutACacheIsReportedOnlyAsLoaded() {
        // Synchronized because the callbacks may arrive on another thread.
        List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        new BitmapLoader(RuntimeEnvironment.getApplication()).loadBitmap(R.drawable.welcome,
                new BitmapLoader.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, int resId) {
                        calls.add("loaded");
                    }

                    @Override
                    public void onLoadFailed(Throwable e, int resId) {
                        calls.add("failed");
                    }
                });
        assertTrue(AppRun.waitFor(() -> calls.contains("loaded"), 5000));
        // An exact match with ["loaded"] shows one success call and no failure call by the time of
        // the check.
        assertEquals(Arrays.asList("loaded"), calls);
    }
}
