package com.ixtevel.itom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.car.wifi.AppRun;
import com.car.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void startWithoutSavedLoginShowsSplashThenPreface() throws Exception {
        AppRun.server();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertNotNull(launch.findViewById(R.id.logo).getBackground());
        AppRun.advance(1000);
        assertNull(AppRun.nextStarted());

        AppRun.advance(1500);
        Intent next = AppRun.nextStarted();
        assertEquals(PrefaceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
        PrefaceActivity preface = (PrefaceActivity) AppRun.launch(next);
        assertEquals(launch.getString(R.string.regist), AppRun.texts(preface).get(1));
        assertTrue(AppRun.texts(preface).contains(launch.getString(R.string.li_login)));
    }
}
