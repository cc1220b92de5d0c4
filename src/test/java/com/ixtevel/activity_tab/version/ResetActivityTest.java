/*
 * Exercises ResetActivity against the stub box after the box has been put back to factory values
 * through its web page. The keep button must write the settings saved at bind time back to the box
 * and go on to MainFragmentActivity. The restore button must turn tracking back on and lead to
 * SetPasswordActivity, whose length rule and submission are checked as well. The box's name,
 * password and FM value are captured when the test object is made and written back after every
 * test, because the tests change them.
 */
package com.ixtevel.activity_tab.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;
import com.ixtevel.bean.MifiEntry;
import com.ixtevel.util.SharedCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ResetActivityTest {

    private final StubServer server = AppRun.server();
    /**
     * Captured per test instance, before any test body changes the box, so putTheBoxBack has the
     * starting values.
     */
    private final String ssid = server.box.ssid, pwd = server.box.pwd, fm = server.box.fm;

    @After
    public void putTheBoxBack() {
        server.box.ssid = ssid;
        server.box.pwd = pwd;
        server.box.fm = fm;
    }

    private void resetTheBox() throws Exception {
        // Opening this page and closing the stream at once is enough to reset the stub box; the
        // response body is never read.
        new URL(server.boxUrl() + "/defultset.asp").openStream().close();
    }

    @Test
    public void keepPutsTheEarlierSettingsBackOnTheResetBox() throws Exception {
        // Set before binding, so the settings recorded at bind are these and not the factory ones
        // that resetTheBox brings back.
        server.box.ssid = "MyCar";
        server.box.pwd = "mycar1234";
        server.box.fm = "101.1";
        TabRun.bind();
        resetTheBox();
        ResetActivity reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
        reset.findViewById(R.id.keep).performClick();
        Intent next = AppRun.awaitStarted(5000);
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(reset.getString(R.string.opt_success_ten_s), ShadowToast.getTextOfLatestToast());
        assertEquals("MyCar", server.box.ssid);
        assertEquals("mycar1234", server.box.pwd);
        assertEquals("101.1", server.box.fm);
        // Besides putting back the kept values, keep also leaves gps at "1" and rFlag at "0" on
        // the box.
        assertEquals("1", server.box.gps);
        assertEquals("0", server.box.rFlag);
    }

    @Test
    public void keepWithNoSavedWifiSettingsLeavesTheBoxsOwn() throws Exception {
        TabRun.bind();
        // Removing the box's entry from the MusicCache preferences leaves keep no saved WiFi
        // settings to send back.
        RuntimeEnvironment.getApplication().getSharedPreferences("MusicCache", 0).edit().remove(server.box.mifiId).commit();
        resetTheBox();
        // Read after the reset, these are the factory values that keep must leave untouched.
        String factory = server.box.ssid, factoryPwd = server.box.pwd;
        ResetActivity reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
        reset.findViewById(R.id.keep).performClick();
        Intent next = AppRun.awaitStarted(5000);
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(factory, server.box.ssid);
        assertEquals(factoryPwd, server.box.pwd);
        assertEquals("0", server.box.rFlag);
    }

    @Test
    public void restoreStartsTrackingAgainAndAsksForANewWifiPassword() throws Exception {
        // Unlike the keep tests, the reset comes before bind here. The cloud record's trailSwitch
        // is cleared, so restore has to set it back to 1.
        resetTheBox();
        TabRun.bind();
        server.devices.get(server.box.mifiId).trailSwitch = 0;
        ResetActivity reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
        reset.findViewById(R.id.restore).performClick();
        Intent next = AppRun.awaitStarted(5000);
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, server.devices.get(server.box.mifiId).trailSwitch);
        assertTrue(reset.getSharedPreferences("shared_preferences_track", 0).getBoolean("shared_preferences_track_key", false));
        // The entry saved by restore keeps FM 89.5 but has no password, and the next screen asks
        // for one.
        MifiEntry entry = (MifiEntry) SharedCache.getObject(reset, server.box.mifiId);
        assertEquals("89.5", entry.getFm());
        assertNull(entry.getPwd());

        SetPasswordActivity password = (SetPasswordActivity) AppRun.launch(next);
        EditText field = password.findViewById(R.id.mifi_password);
        // Five characters fall short of the eight-character minimum, so the pwd_not_less_eight
        // toast shows and the screen stays open.
        field.setText("short");
        password.findViewById(R.id.sure_btn).performClick();
        assertEquals(password.getString(R.string.pwd_not_less_eight), ShadowToast.getTextOfLatestToast());
        field.setText("newpass99");
        password.findViewById(R.id.sure_btn).performClick();
        // A valid password goes to the box together with the saved SSID, and the first-start flag
        // is cleared.
        assertEquals(MainFragmentActivity.class.getName(), AppRun.awaitStarted(5000).getComponent().getClassName());
        assertEquals("newpass99", server.box.pwd);
        assertEquals(entry.getSSID(), server.box.ssid);
        assertFalse(password.getSharedPreferences("shared_preferences_first_start", 0)
                .getBoolean("shared_preferences_first_start_key", true));
    }
}
