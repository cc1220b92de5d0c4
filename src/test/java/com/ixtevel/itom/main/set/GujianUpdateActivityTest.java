/*
 * Tests the firmware update screen reached from the About screen. Each test sets the box's
 * firmware and uboot versions on the stub, opens About, clicks the update row and launches the
 * started intent. The screen is driven either straight through to success, or closed and rebuilt
 * during a download, or paused and resumed while the box is off, or found already up to date.
 * Update progress is kept in the gujian_sp preferences between screens. The box's system version
 * and off flag are shared stub state, restored after each test.
 */
package com.ixtevel.itom.main.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GujianUpdateActivityTest {

    private final StubServer server = AppRun.server();
    /**
     * Read before any test body runs, because openAbout overwrites it.
     */
    private final String sysVer = server.box.sysVer;
    private AboutActivity about;

    @After
    public void boxSystemBack() {
        server.box.sysVer = sysVer;
        server.box.off = false;
    }

    private GujianUpdateActivity openFirmware(String phone, String firm, String uboot) throws Exception {
        openAbout(phone, firm, uboot);
        return checkFirmware();
    }

    private void openAbout(String phone, String firm, String uboot) throws Exception {
        server.box.fVer = firm;
        server.box.uVer = uboot;
        // Every test sets the same system version before opening About.
        server.box.sysVer = "I901L_SYS";
        MoreTab.open(server, phone).findViewById(R.id.about).performClick();
        about = (AboutActivity) AppRun.launch(AppRun.nextStarted());
    }

    private Intent firmwareCheck() {
        about.findViewById(R.id.rl_gujian_update).performClick();
        // The update screen's intent is started asynchronously, so this waits up to 5 s for it.
        return AppRun.awaitStarted(5000);
    }

    private GujianUpdateActivity checkFirmware() throws Exception {
        return (GujianUpdateActivity) AppRun.launch(firmwareCheck());
    }

    private static SharedPreferences firmwarePrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("gujian_sp", Context.MODE_PRIVATE);
    }

    private static String text(GujianUpdateActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Advances the clock 100 ms per poll, for up to 15 s, until the tip text shows the success
     * message.
     */
    private static boolean followToTheEnd(GujianUpdateActivity screen) {
        String done = screen.getString(R.string.update_success);
        return AppRun.waitFor(() -> {
            AppRun.advance(100);
            return done.equals(text(screen, R.id.tv_logo_tip));
        }, 15000);
    }

    @Test
    public void upgradeTheFirmware() throws Exception {
        GujianUpdateActivity screen = openFirmware("13500000031", "I901L_R_B1234L5", "UB1234L2");
        assertEquals(screen.getString(R.string.need_gujian_update), text(screen, R.id.tv_logo_tip));
        screen.findViewById(R.id.btn_update).performClick();
        // The result is not checked; this only waits until the title shows the download starting
        // at 0%.
        AppRun.waitFor(() -> text(screen, R.id.tv_gujian_title).endsWith("(0%)"), 5000);
        assertEquals(View.GONE, screen.findViewById(R.id.btn_update).getVisibility());
        assertTrue(followToTheEnd(screen));
        // After the update, the box reports the same firmware and uboot versions as the server
        // offers.
        assertEquals(server.firm, server.box.fVer);
        assertEquals(server.uboot, server.box.uVer);
        assertTrue(text(screen, R.id.tv_gujian_content).contains(server.firm));
        // The final dialog counts down from 60 s; advancing 61 s lets it reach the end and close.
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.update_gujian_3g, 60),
                ((TextView) countdown.findViewById(R.id.shengji_tv)).getText().toString());
        AppRun.advance(61000);
        assertFalse(countdown.isShowing());
    }

    @Test
    public void leavingDuringADownloadAndComingBack() throws Exception {
        openAbout("13500000033", "I901L_R_B1234L5", "UB1234L2");
        // Built through a controller, so the test can destroy the screen in the middle of a
        // download.
        ActivityController<GujianUpdateActivity> left = Robolectric.buildActivity(GujianUpdateActivity.class, firmwareCheck()).setup();
        left.get().findViewById(R.id.btn_update).performClick();
        assertTrue(AppRun.waitFor(() -> text(left.get(), R.id.tv_gujian_title).endsWith("(0%)"), 5000));
        left.pause().stop().destroy();
        // The update carries on after the screen is destroyed, until the box reports the new
        // uboot.
        assertTrue(AppRun.waitFor(() -> server.uboot.equals(server.box.uVer), 10000));
        // Polls with a false condition for 2 s, advancing the clock 500 ms each time, so delayed
        // steps run.
        AppRun.waitFor(() -> {
            AppRun.advance(500);
            return false;
        }, 2000);
        // The saved state reads 2, the value the next test seeds to stand for a download in
        // progress.
        assertEquals(2, firmwarePrefs().getInt("gujian_state", 0));
        // A new screen opened from the same check picks up the saved state and reaches success.
        assertTrue(followToTheEnd(checkFirmware()));
    }

    @Test
    public void switchingAwayAndBackDuringADownload() throws Exception {
        // Both saved states are seeded before About opens, so the screen starts as if a download
        // were under way.
        firmwarePrefs().edit().putInt("gujian_state", 2).putInt("firm_state", 2).commit();
        openAbout("13500000034", "I901L_R_B1234L5", "UB1234L2");
        Intent check = firmwareCheck();
        // The box is off before the screen is built, so its checks during the resume cycles get no
        // answer from the box.
        server.box.off = true;
        ActivityController<GujianUpdateActivity> screen = Robolectric.buildActivity(GujianUpdateActivity.class, check).setup();
        screen.pause().resume().pause().resume();
        // Two rounds of waiting 1 s and advancing 2 s let the timed checks run; the saved state
        // must still read 2 afterwards.
        for (int i = 0; i < 2; i++) {
            AppRun.waitFor(() -> false, 1000);
            AppRun.advance(2000);
        }
        AppRun.waitFor(() -> false, 1000);
        assertEquals(2, firmwarePrefs().getInt("gujian_state", 0));
    }

    @Test
    public void firmwareAlreadyUpToDate() throws Exception {
        // The box already has the server's versions, so the screen shows the up-to-date tip and
        // hides the info block.
        GujianUpdateActivity screen = openFirmware("13500000032", server.firm, server.uboot);
        assertEquals(screen.getString(R.string.already_newest), text(screen, R.id.tv_logo_tip));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_infos).getVisibility());
    }
}
