/*
 * Toggles track recording from the More tab, off and then back on, for a user bound to a box id
 * other than the stub's default. The test reassigns server.box.mifiId, so the box field keeps the
 * original value and restoreBox puts it back after every test. Each toggle is checked on the box's
 * gps string and on the device's trailSwitch.
 */
package com.ixtevel.itom.main.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CheckBox;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;
import com.ixtevel.itom.MainActivity;
import com.ixtevel.itom.prefs.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrackSettingsActivityTest {

    private final StubServer server = AppRun.server();
    /**
     * Captured when the test instance is built, before any test body changes the id.
     */
    private final String box = server.box.mifiId;

    @After
    public void restoreBox() {
        server.box.mifiId = box;
    }

    /**
     * Clicks the track row on the More tab and launches the settings screen from the captured
     * intent. It assumes the More tab is already showing.
     */
    private TrackSettingsActivity open(MainActivity main) throws Exception {
        main.findViewById(R.id.rl_track_switch).performClick();
        return (TrackSettingsActivity) AppRun.launch(AppRun.nextStarted());
    }

    @Test
    public void trackRecordingSwitch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer.User u = new StubServer.User("13800000621", "abc123");
        u.token = "t13800000621";
        // A separate box id gives this test a device record independent of the one MoreTab binds.
        u.mifiId = "861000000000621";
        server.users.put(u.phone, u);
        // The new device reuses the stub box's imsi and iccid.
        StubServer.Device d = new StubServer.Device(u.mifiId, server.box.imsi, server.box.iccid);
        d.owner = u.phone;
        server.devices.put(u.mifiId, d);
        server.box.mifiId = u.mifiId;
        AppPreferences.saveLogin(app, u.phone, "abc123", u.token);
        // The box id is written straight into the mifi preferences under "mifi_id", instead of
        // through saveMifiId as MoreTab does.
        AppPreferences.getMifiPrefs(app).edit().putString("mifi_id", u.mifiId).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppRun.waitFor(() -> main.bound, 5000));
        main.findViewById(R.id.more_center).performClick();

        TrackSettingsActivity settings = open(main);
        CheckBox check = settings.findViewById(R.id.check_track);
        // On first opening, recording shows as on.
        assertTrue(check.isChecked());
        check.performClick();
        // Turning it off sets the box's gps to "0".
        assertTrue(AppRun.waitFor(() -> "0".equals(server.box.gps), 5000));
        // The result is ignored; this only gives the toast up to 2000 ms to appear before its text
        // is compared.
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null, 2000);
        assertEquals(settings.getString(R.string.track_switch_close_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, d.trailSwitch);

        // Reopening reads the state back, so an unchecked box shows that the off setting was kept.
        settings = open(main);
        check = settings.findViewById(R.id.check_track);
        assertFalse(check.isChecked());
        check.performClick();
        assertTrue(AppRun.waitFor(() -> "1".equals(server.box.gps), 5000));
        // Turning it on again sets gps to "1" and trailSwitch to 1.
        assertEquals(1, d.trailSwitch);
    }
}
