/*
 * Tests the Wi-Fi name and password form, reached either from the More tab row or from the Wi-Fi
 * area on the main page. A valid submission updates the stub box's ssid and pwd, shows a success
 * toast, closes the screen after a delay and returns the pager to page 0. Invalid input is refused
 * on the device with a toast, and no request is made.
 */
package com.ixtevel.itom.main.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;
import com.ixtevel.itom.MainActivity;
import com.ixtevel.itom.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WifiSettingsActivityTest {

    private final StubServer server = AppRun.server();

    /**
     * Fills both fields and presses commit, without waiting for any result.
     */
    private static void submit(WifiSettingsActivity wifi, String ssid, String pwd) {
        ((EditText) wifi.findViewById(R.id.et_name)).setText(ssid);
        ((EditText) wifi.findViewById(R.id.et_pwd)).setText(pwd);
        wifi.findViewById(R.id.btn_commit).performClick();
    }

    @Test
    public void changeTheWifiNameAndPasswordFromMore() throws Exception {
        // MainActivityTest.openBound prepares a main screen bound to the box for this phone
        // number; get returns the activity.
        MainActivity main = MainActivityTest.openBound("13940000001").get();
        assertTrue(AppRun.waitFor(() -> main.bound, 5000));
        main.findViewById(R.id.more_center).performClick();
        main.findViewById(R.id.rl_wifi_settings).performClick();
        WifiSettingsActivity wifi = (WifiSettingsActivity) AppRun.launch(AppRun.nextStarted());
        // The form opens pre-filled with the box's current name.
        assertEquals(server.box.ssid, ((EditText) wifi.findViewById(R.id.et_name)).getText().toString());
        submit(wifi, "my-car", "secret123");
        String saved = wifi.getString(R.string.wifi_settings_success);
        // showedToast matches any toast shown so far, not only the latest one.
        assertTrue(AppRun.waitFor(() -> ShadowToast.showedToast(saved), 5000));
        assertEquals("my-car", server.box.ssid);
        assertEquals("secret123", server.box.pwd);
        // The screen only closes after a delay; advancing the clock by 1500 ms is enough for it to
        // finish.
        AppRun.advance(1500);
        assertTrue(wifi.isFinishing());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
    }

    @Test
    public void invalidNameOrPasswordIsRefusedBeforeAnyCall() throws Exception {
        MainActivity main = MainActivityTest.openBound("13940000002").get();
        TextView name = main.findViewById(R.id.wifi_name);
        // Waits until the main page shows the box's name, so the box data has loaded before the
        // settings are opened.
        assertTrue(AppRun.waitFor(() -> server.box.ssid.equals(name.getText().toString()), 5000));
        main.findViewById(R.id.wifi_rl).performClick();
        WifiSettingsActivity wifi = (WifiSettingsActivity) AppRun.launch(AppRun.nextStarted());
        String ssid = server.box.ssid;
        // The name is 35 ASCII characters, so 35 bytes, which is more than 32. The wifi_ssid toast
        // refuses it.
        submit(wifi, "a-name-longer-than-thirty-two-bytes", "secret123");
        assertEquals(wifi.getString(R.string.wifi_ssid), ShadowToast.getTextOfLatestToast());
        // A 7-character password is refused; the 9-character "secret123" was accepted in the other
        // test.
        submit(wifi, "my-car-2", "1234567");
        assertEquals(wifi.getString(R.string.wifi_password_format_error), ShadowToast.getTextOfLatestToast());
        // The 500 ms pause gives any request that had been sent time to finish. With no failure
        // toast and an unchanged ssid afterwards, no call can have been made.
        AppRun.waitFor(() -> false, 500);
        assertFalse(ShadowToast.showedToast(wifi.getString(R.string.wifi_settings_failed)));
        assertEquals(ssid, server.box.ssid);
    }
}
