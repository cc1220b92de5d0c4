/*
 * Test helper for the set-package tests. It seeds the StubServer with a user who owns the stub
 * box, writes the matching login and box id into AppPreferences, then builds MainActivity and
 * switches it to the More tab. confirm presses the positive button of the most recent AlertDialog,
 * so call it right after the click that shows the dialog.
 */
package com.ixtevel.itom.main.set;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;
import com.ixtevel.itom.MainActivity;
import com.ixtevel.itom.prefs.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Opens MainActivity's More tab for a logged-in user whose box is bound. */
final class MoreTab {

    /**
     * The device id the telephony shadow reports. MoreFragmentTest checks that the box records it
     * as mobId.
     */
    static final String IMEI = "861234567890123";

    private MoreTab() {
    }

    /**
     * phone is the key in server.users and a later put replaces any earlier user, so each test
     * passes its own number.
     */
    static MainActivity open(StubServer server, String phone) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        StubServer.User user = new StubServer.User(phone, "abc123");
        // The token is "t" plus the phone number, the same pattern the other tests use.
        user.token = "t" + phone;
        user.mifiId = server.box.mifiId;
        server.users.put(phone, user);
        // The binding is set on both sides: on the user through mifiId, and on the device through
        // owner.
        server.devices.get(server.box.mifiId).owner = phone;
        AppPreferences.saveLogin(app, phone, "abc123", user.token);
        AppPreferences.saveMifiId(app, server.box.mifiId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fails the test if the app has not marked the box as bound within 5000 ms.
        assertTrue(AppRun.waitFor(() -> AppPreferences.isMifiBound(main), 5000));
        main.findViewById(R.id.more_center).performClick();
        // The condition is never true, so this call only lets about 100 ms pass for the tab switch
        // to settle. Its result is ignored on purpose.
        AppRun.waitFor(() -> false, 100);
        return main;
    }

    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
