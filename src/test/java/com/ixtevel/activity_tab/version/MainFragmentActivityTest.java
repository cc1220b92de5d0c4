/*
 * Tests the main tab screen: its tab labels, the one-time help overlay, the mapping from tabs to
 * pager items, the press-back-twice exit, and a GPS switch resent to the box at start.
 */
package com.ixtevel.activity_tab.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {

    /**
     * A field initialiser, so the server is up before each test.
     */
    private final StubServer server = AppRun.server();

    @Test
    public void tabsHelpOverlayAndBackTwiceToExit() throws Exception {
        MainFragmentActivity main = TabRun.shell();
        assertTrue(AppRun.texts(main).containsAll(Arrays.asList("设置", "首页", "地图")));
        ViewPager pager = main.findViewById(R.id.pager);
        // The pager starts on item 1, the middle of three tabs; the help tip shows until it is
        // clicked.
        assertEquals(1, pager.getCurrentItem());
        View help = main.findViewById(R.id.helpTip);
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        assertEquals(View.GONE, help.getVisibility());

        TabHost tabs = main.findViewById(R.id.tabhost);
        // Tab index equals pager item: tab 0 shows the FM spinner at once, while tab 2 needs 100
        // ms of pumping before TrackMapFrag is visible.
        tabs.setCurrentTab(0);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.fm_channel).isShown());
        tabs.setCurrentTab(2);
        AppRun.waitFor(() -> false, 100);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TrackMapFrag && f.isVisible()));

        // The first back press only shows the press-again toast; a second one with no looper time
        // between finishes the screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.plealse_press_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());

        // A new shell starts with the help tip GONE, so its dismissal was saved beyond the first
        // screen.
        assertEquals(View.GONE, TabRun.shell().findViewById(R.id.helpTip).getVisibility());
    }

    @Test
    public void aGpsSwitchTheBoxMissedIsSentAgainAtStart() throws Exception {
        TabRun.bind();
        server.box.gps = "1";
        // The box reports gps "1" while the saved flags record the last switch as false and not
        // successful; at start the app must send it again, the box ending at "0" and success
        // saved.
        SharedPreferences retry = RuntimeEnvironment.getApplication().getSharedPreferences("shared_preferences_bar_switch", 0);
        retry.edit().putBoolean("shared_preferences_bar_is_success_key", false)
                .putBoolean("shared_preferences_bar_statue_key", false).commit();
        TabRun.shell();
        assertTrue(AppRun.waitFor(() -> "0".equals(server.box.gps)
                && retry.getBoolean("shared_preferences_bar_is_success_key", false), 5000));
    }
}
