/*
 * Binds the box, then sends connectivity-change broadcasts to the app and watches the toasts and
 * the shadowed WifiManager. When a scan lists the box's SSID, the app must add and join that
 * network with the box's password. Repeated changes must leave only one periodic heartbeat
 * running. The stub server supplies every expected network value.
 */
package com.ixtevel.activity_tab.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NetChangeReceiverTest {

    /**
     * The shared stub that plays the box; its SSID and password are what the joined network is
     * checked against.
     */
    private final StubServer server = AppRun.server();

    @Test
    public void networkChangeSendsHeartbeatsAndRejoinsTheBoxWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TabRun.bind();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Only the SSID is set on the fake scan result, which is offered as the single network in
        // range.
        ScanResult box = new ScanResult();
        box.SSID = server.box.ssid;
        shadowOf(wifi).setScanResults(Collections.singletonList(box));

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The auto_connect toast comes first. The first configured network must then carry the
        // box's SSID and password, each wrapped in double quotes as WifiConfiguration holds
        // plain-text values.
        assertTrue(AppRun.waitFor(() -> app.getString(R.string.auto_connect).equals(ShadowToast.getTextOfLatestToast()), 5000));
        WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"" + server.box.ssid + "\"", joined.SSID);
        assertEquals("\"" + server.box.pwd + "\"", joined.preSharedKey);
        // The connet_auto toast comes later in the sequence, hence the longer 8000 ms wait.
        assertTrue(AppRun.waitFor(() -> app.getString(R.string.connet_auto).equals(ShadowToast.getTextOfLatestToast()), 8000));
    }

    @Test
    public void repeatedNetworkChangesKeepOneHeartbeat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TabRun.bind();
        // Empty scan results give the rejoin path of the first test no network to act on.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.emptyList());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two broadcasts in a row; if each started its own heartbeat, two toasts would show for
        // every period below.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppRun.waitFor(() -> "success".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A condition that never holds turns this into a plain 500 ms pause, letting any reply
        // from the second broadcast arrive before the toast count is cleared.
        AppRun.waitFor(() -> false, 500);
        ShadowToast.reset();
        // Moving the clock on 3000 ms must fire the next heartbeat. The 1000 ms wait after that
        // gives a duplicate time to appear before exactly one toast is required.
        AppRun.advance(3000);
        assertTrue(AppRun.waitFor(() -> ShadowToast.shownToastCount() > 0, 5000));
        AppRun.waitFor(() -> ShadowToast.shownToastCount() > 1, 1000);
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
