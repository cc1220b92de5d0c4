/*
 * Shared setup for the tab tests: bind() binds the box through BindOrCheck and waits up to 5 s for
 * the bound flag, and shell() builds and sets up MainFragmentActivity.
 */
package com.ixtevel.activity_tab.version;

import com.car.wifi.AppRun;
import com.ixtevel.util.AppConstant;
import com.ixtevel.util.BindOrCheck;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The earlier UI's starting points for its tests: the box bound, the tab shell on screen. */
final class TabRun {
    private TabRun() {
    }

    /** Binds the box the way the earlier UI does when it is not bound; the phone id kept as SplashActivity keeps it. */
    static void bind() {
        BindOrCheck bind = new BindOrCheck(RuntimeEnvironment.getApplication());
        AppConstant.deviceID = bind.getDeviceId();
        // Cleared so the wait below can end only on this bind's success, not on a flag left over
        // from earlier.
        AppConstant.isBindSuccess = false;
        bind.getData();
        // The wait's result is not checked, so callers see a failed bind only through their own
        // later assertions.
        AppRun.waitFor(() -> AppConstant.isBindSuccess, 5000);
    }

    static MainFragmentActivity shell() throws Exception {
        return Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
    }
}
