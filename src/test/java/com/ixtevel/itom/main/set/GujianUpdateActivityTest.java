package com.ixtevel.itom.main.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GujianUpdateActivityTest {

    private final StubServer server = AppRun.server();
    private final String sysVer = server.box.sysVer;
    private AboutActivity about;

    @After
    public void boxSystemBack() {
        server.box.sysVer = sysVer;
    }

    private GujianUpdateActivity openFirmware(String phone, String firm, String uboot) throws Exception {
        server.box.fVer = firm;
        server.box.uVer = uboot;
        server.box.sysVer = "I901L_SYS";
        MoreTab.open(server, phone).findViewById(R.id.about).performClick();
        about = (AboutActivity) AppRun.launch(AppRun.nextStarted());
        return checkFirmware();
    }

    private GujianUpdateActivity checkFirmware() throws Exception {
        about.findViewById(R.id.rl_gujian_update).performClick();
        return (GujianUpdateActivity) AppRun.launch(AppRun.awaitStarted(5000));
    }

    private static String text(GujianUpdateActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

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
        AppRun.waitFor(() -> text(screen, R.id.tv_gujian_title).endsWith("(0%)"), 5000);
        assertEquals(View.GONE, screen.findViewById(R.id.btn_update).getVisibility());
        assertTrue(followToTheEnd(screen));
        assertEquals(server.firm, server.box.fVer);
        assertEquals(server.uboot, server.box.uVer);
        assertTrue(text(screen, R.id.tv_gujian_content).contains(server.firm));
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.update_gujian_3g, 60),
                ((TextView) countdown.findViewById(R.id.shengji_tv)).getText().toString());
        AppRun.advance(61000);
        assertFalse(countdown.isShowing());
    }

    @Test
    public void firmwareAlreadyUpToDate() throws Exception {
        GujianUpdateActivity screen = openFirmware("13500000032", server.firm, server.uboot);
        assertEquals(screen.getString(R.string.already_newest), text(screen, R.id.tv_logo_tip));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_infos).getVisibility());
    }
}
