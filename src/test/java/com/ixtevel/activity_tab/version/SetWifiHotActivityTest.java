/*
 * Walks SetWifiHotActivity, opened from the settings tab. The form starts with the box's current
 * name and password and rejects a bad name and then a short password with toasts. A valid pair is
 * sent to the box and saved in the cached entry, and the screen finishes. The box's values are put
 * back in finally because the stub is shared between tests. After destroy, no broadcast receiver
 * nested in the activity may remain registered.
 */
package com.ixtevel.activity_tab.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;
import com.ixtevel.bean.MifiEntry;
import com.ixtevel.util.AppConstant;
import com.ixtevel.util.SharedCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetWifiHotActivityTest {

    private final StubServer server = AppRun.server();

    @Test
    public void newHotspotNameAndPasswordGoToTheBox() throws Exception {
        String ssid = server.box.ssid, pwd = server.box.pwd;
        try {
            SettingFragTest.settings().findViewById(R.id.wifi_hot).performClick();
            // Built from the intent the settings row just started; the controller is kept so the
            // lifecycle can be ended at the end of the test.
            ActivityController<SetWifiHotActivity> screen = Robolectric.buildActivity(SetWifiHotActivity.class, AppRun.nextStarted()).setup();
            SetWifiHotActivity hot = screen.get();
            EditText name = hot.findViewById(R.id.mifi_name), password = hot.findViewById(R.id.mifi_password);
            assertEquals(server.box.ssid, name.getText().toString());
            assertEquals(server.box.pwd, password.getText().toString());

            // A name that starts with an underscore draws the hot_name_not_right toast.
            name.setText("_car");
            hot.findViewById(R.id.submit_btn).performClick();
            assertEquals(hot.getString(R.string.hot_name_not_right), ShadowToast.getTextOfLatestToast());
            // Non-ASCII characters and an inner underscore are accepted in the name, so only the
            // too-short password is left to reject.
            name.setText("我的车_7");
            password.setText("short");
            hot.findViewById(R.id.submit_btn).performClick();
            assertEquals(hot.getString(R.string.pwd_not_less_eight), ShadowToast.getTextOfLatestToast());

            password.setText("car-pass-7");
            hot.findViewById(R.id.submit_btn).performClick();
            // Finishing is awaited rather than checked at once, because the send to the box
            // completes after the click returns.
            assertTrue(AppRun.waitFor(hot::isFinishing, 5000));
            assertEquals("我的车_7", server.box.ssid);
            assertEquals("car-pass-7", server.box.pwd);
            assertEquals(hot.getString(R.string.wifi_changed), ShadowToast.getTextOfLatestToast());
            MifiEntry entry = (MifiEntry) SharedCache.getObject(hot, server.box.mifiId);
            assertEquals("我的车_7", entry.getSSID());
            assertEquals("car-pass-7", entry.getPwd());
            // After the hotspot change, the app no longer counts itself bound.
            assertFalse(AppConstant.isBindSuccess);
            screen.pause().stop().destroy();
            // Receivers are matched by their enclosing class, so any inner receiver of the
            // activity still registered for this action fails the check.
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.ixtevel.NotifitionDataChanged"))
                    .stream().noneMatch(r -> r.getClass().getEnclosingClass() == SetWifiHotActivity.class));
        } finally {
            server.box.ssid = ssid;
            server.box.pwd = pwd;
        }
    }
}
