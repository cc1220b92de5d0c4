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

    /** Binds the box the way the earlier UI does when it is not bound. */
    static void bind() {
        AppConstant.isBindSuccess = false;
        new BindOrCheck(RuntimeEnvironment.getApplication()).getData();
        AppRun.waitFor(() -> AppConstant.isBindSuccess, 5000);
    }

    static MainFragmentActivity shell() throws Exception {
        AppRun.bindServices();
        return Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
    }
}
