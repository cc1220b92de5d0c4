/*
 * Tests the main screen's box-binding dialog in three cases: the box has no owner, it is owned by
 * another account, or the account is bound to a different box. It also covers tab navigation, the
 * double-back exit, re-checking the box when Wi-Fi changes, and the clear-task launch helper. The
 * static helpers open and openBound seed a user and a saved login, then build the activity. Other
 * tests reuse them to reach a logged-in main screen. Which dialog appears depends on the owner set
 * on the stub server's device record.
 */
package com.ixtevel.itom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;
import com.ixtevel.itom.prefs.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final StubServer server = AppRun.server();
    /**
     * The device record of the box in the car; tests set its owner to choose a case and read it
     * back afterwards.
     */
    private final StubServer.Device box = server.devices.get(server.box.mifiId);

    /** Saves a login as LaunchActivity does, the account's box included, and opens Main. */
    public static ActivityController<MainActivity> open(String phone, String accountBox) {
        StubServer.User user = new StubServer.User(phone, "abc123");
        user.token = "t" + phone;
        user.mifiId = accountBox;
        AppRun.server().users.put(phone, user);
        AppPreferences.saveLogin(RuntimeEnvironment.getApplication(), phone, "abc123", user.token);
        AppPreferences.saveMifiId(RuntimeEnvironment.getApplication(), accountBox);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Opens Main for an account that owns the box in the car. */
    public static ActivityController<MainActivity> openBound(String phone) {
        StubServer server = AppRun.server();
        server.devices.get(server.box.mifiId).owner = phone;
        return open(phone, server.box.mifiId);
    }

    /**
     * Polls for up to 5 s for a showing dialog that contains the bind button. The one-element
     * array lets the lambda keep what it saw. On timeout it returns whatever was seen last, which
     * may be null.
     */
    private static Dialog bindDialog() {
        Dialog[] shown = new Dialog[1];
        AppRun.waitFor(() -> {
            shown[0] = ShadowDialog.getLatestDialog();
            return shown[0] != null && shown[0].isShowing() && shown[0].findViewById(R.id.bind_btn) != null;
        }, 5000);
        return shown[0];
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void bindTheBox() throws Exception {
        // A box with no owner and an account with no box lead to the bind prompt, which names the
        // box's ssid.
        box.owner = null;
        MainActivity main = open("13910000001", "").get();
        Dialog dialog = bindDialog();
        assertEquals(main.getString(R.string.no_bind_meow, server.box.ssid), text(dialog, R.id.bind_pro));
        dialog.findViewById(R.id.bind_btn).performClick();
        // The bound flag turns true once binding completes; the server then records the phone as
        // owner and the box on the user.
        assertTrue(AppRun.waitFor(() -> main.bound, 5000));
        assertEquals("13910000001", box.owner);
        assertEquals(box.mifiId, server.users.get("13910000001").mifiId);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.bind_success)));
        assertEquals(box.mifiId, AppPreferences.loadMifi(main).getMifi_id());
        assertTrue(AppPreferences.isMifiBound(main));
    }

    @Test
    public void boxBoundToAnotherAccountOffersOnlyExit() throws Exception {
        // The box is owned by another number, so the only button exits. It finishes the activity,
        // clears the saved token and leaves the owner unchanged.
        box.owner = "13910000099";
        MainActivity main = open("13910000002", "").get();
        Dialog dialog = bindDialog();
        assertEquals(main.getString(R.string.binded_meow), text(dialog, R.id.bind_pro));
        assertEquals(main.getString(R.string.bind_exit), text(dialog, R.id.bind_btn));
        dialog.findViewById(R.id.bind_btn).performClick();
        assertTrue(main.isFinishing());
        assertEquals("", AppPreferences.getToken(main));
        assertEquals("13910000099", box.owner);
    }

    @Test
    public void aDifferentBoxIsUnboundFromTheDialog() throws Exception {
        // A second device, owned by this user, becomes the account's box while the car holds a
        // different one.
        StubServer.Device other = new StubServer.Device("860000000000003", "460000000000003", "89860000000000000003");
        other.owner = "13910000003";
        server.devices.put(other.mifiId, other);
        MainActivity main = open("13910000003", other.mifiId).get();
        Dialog dialog = bindDialog();
        assertEquals(main.getString(R.string.account_bound_meow_title, server.box.ssid), text(dialog, R.id.bind_fail_tilte));
        // Unlinking needs a confirmation on the positive button. The server then clears the device
        // owner and sets the user's box to an empty string, the preface screen starts and
        // automatic login is turned off.
        dialog.findViewById(R.id.unlink_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(() -> other.owner == null, 5000));
        assertEquals("", server.users.get("13910000003").mifiId);
        Intent next = AppRun.awaitStarted(3000);
        assertEquals(PrefaceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(AppPreferences.isAutoLogin(main));
    }

    @Test
    public void tabsSwitchPagesAndBackTwiceExits() throws Exception {
        MainActivity main = openBound("13910000004").get();
        TextView title = main.findViewById(R.id.title_text);
        ViewPager pages = main.findViewById(R.id.container);
        assertEquals(main.getString(R.string.index_title), title.getText().toString());
        // The map button selects page 2 and the more button selects page 3; the title and the
        // selected state follow the page.
        main.findViewById(R.id.map_center).performClick();
        assertEquals(2, pages.getCurrentItem());
        assertEquals(main.getString(R.string.guiji), title.getText().toString());
        assertTrue(main.findViewById(R.id.map_center).isSelected());
        main.findViewById(R.id.more_center).performClick();
        assertEquals(3, pages.getCurrentItem());
        assertEquals(main.getString(R.string.more), title.getText().toString());
        assertFalse(main.findViewById(R.id.map_center).isSelected());

        // The first back press only shows a toast asking for a second press, and the second press
        // finishes the activity.
        main.onBackPressed();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.plealse_press_again)));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void wifiConnectRechecksTheBox() throws Exception {
        MainActivity main = openBound("13910000005").get();
        // Binding is awaited first so the broadcasts arrive after the initial check.
        assertTrue(AppRun.waitFor(() -> main.bound, 5000));
        // A disconnect clears the bound flag.
        main.sendBroadcast(wifi(NetworkInfo.State.DISCONNECTED));
        assertTrue(AppRun.waitFor(() -> !AppPreferences.isMifiBound(main), 5000));
        // The ssid is changed on the server so the stored record after reconnecting shows a fresh
        // read from the box.
        server.box.ssid = "car-5";
        main.sendBroadcast(wifi(NetworkInfo.State.CONNECTED));
        assertTrue(AppRun.waitFor(() -> AppPreferences.isMifiBound(main), 5000));
        assertEquals("car-5", AppPreferences.loadMifi(main).getSsid());
    }

    @Test
    public void launchClearTaskStartsMainInAFreshTask() throws Exception {
        MainActivity.launchClearTask(RuntimeEnvironment.getApplication());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // The flags are masked so any extra flags on the intent do not affect the check.
        assertEquals(flags, AppRun.nextStarted().getFlags() & flags);
    }

    /**
     * Builds a Wi-Fi network-state broadcast whose detailed state mirrors the given state:
     * CONNECTED maps to CONNECTED and anything else to DISCONNECTED, with subtype 0 and available
     * true.
     */
    private static Intent wifi(NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
    }
}
