/*
 * Tests the three box actions on the More tab: restart, factory reset and unbind. Each one sits
 * behind a confirmation dialog, and each test checks the effect on the StubServer's box, device
 * and user records. clickAndConfirm holds the pattern shared by restart and reset: click the row,
 * press the dialog's positive button, wait for the success toast, and check that the pager is back
 * on its first page. Unbind ends differently: it starts PrefaceActivity and turns auto-login off.
 */
package com.ixtevel.itom.main.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;
import com.ixtevel.itom.MainActivity;
import com.ixtevel.itom.PrefaceActivity;
import com.ixtevel.itom.prefs.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    private final StubServer server = AppRun.server();

    /**
     * row is a view id and doneText is a string resource id. getString resolves the id so the
     * toast text is compared in the app's own locale.
     */
    private void clickAndConfirm(MainActivity main, int row, int doneText) {
        main.findViewById(row).performClick();
        MoreTab.confirm();
        String done = main.getString(doneText);
        // The request completes asynchronously, so this polls for up to 5000 ms until the latest
        // toast matches.
        assertTrue(AppRun.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(0, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
    }

    @Test
    public void restartTheBox() {
        MainActivity main = MoreTab.open(server, "13500000001");
        // The count is read first, so the assert demands exactly one extra reboot per
        // confirmation.
        int before = server.box.reboots;
        clickAndConfirm(main, R.id.rl_restart, R.string.restart_success);
        assertEquals(before + 1, server.box.reboots);
    }

    @Test
    public void resetTheBoxToFactorySettings() {
        MainActivity main = MoreTab.open(server, "13500000002");
        // A non-default name is set so the reset can be seen overwriting it.
        server.box.ssid = "my-car";
        // This is a precondition: after MoreTab.open the box's mobId equals the IMEI that the
        // telephony shadow reports, and the reset is expected to clear it.
        assertEquals(MoreTab.IMEI, server.box.mobId);
        clickAndConfirm(main, R.id.rl_reset, R.string.reset_success);
        assertTrue(server.box.ssid.startsWith("iton-"));
        assertEquals("1", server.box.rFlag);
        assertNull(server.box.mobId);
    }

    @Test
    public void unbindTheBoxAndReturnToPreface() {
        MainActivity main = MoreTab.open(server, "13500000003");
        main.findViewById(R.id.rl_unbind).performClick();
        MoreTab.confirm();
        // Unbinding is asynchronous, so this blocks for up to 5000 ms until the next activity
        // start.
        Intent next = AppRun.awaitStarted(5000);
        assertEquals(PrefaceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.unbind_success)));
        // Both sides of the binding are undone: the device loses its owner and the user's mifiId
        // becomes an empty string.
        assertNull(server.devices.get(server.box.mifiId).owner);
        assertEquals("", server.users.get("13500000003").mifiId);
        assertTrue(main.isFinishing());
        assertFalse(AppPreferences.isAutoLogin(main));
    }
}
