/*
 * Starts SplashActivity against the stub server in several states. A first start binds the box,
 * shows the downloaded splash image, offers a newer app and opens LeadActivity. A later start
 * offers the box's newer firmware and has the box fetch it. Other tests cover a box bound to
 * another phone and an update reply without the image flag. Server fields a test changes are put
 * back in finally, and NATIVE graphics mode makes real pixel comparison of the decoded image
 * possible.
 */
package com.ixtevel.activity_tab.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;
import com.ixtevel.bean.MifiEntry;
import com.ixtevel.util.AppConstant;
import com.ixtevel.util.SharedCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {

    private final StubServer server = AppRun.server();

    private static AlertDialog awaitDialog() {
        // The result of the wait is ignored, so if no dialog came this returns null and the caller
        // fails.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstStartBindsTheBoxShowsTheSplashImageOffersTheAppAndOpensTheGuide() throws Exception {
        // wFlag "1" makes the update reply include the splash image; the bound flag is cleared so
        // that this start has to bind.
        server.wFlag = "1";
        AppConstant.isBindSuccess = false;
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            AlertDialog update = awaitDialog();
            // By the time the dialog shows, the box is bound and its entry and id have been saved.
            assertTrue(AppConstant.isBindSuccess);
            MifiEntry entry = (MifiEntry) SharedCache.getObject(splash, server.box.mifiId);
            assertEquals(server.box.ssid, entry.getSSID());
            assertEquals(server.box.fm, entry.getFm());
            assertEquals(server.box.mifiId, splash.getSharedPreferences("mifi_id_sp", 0).getString("mifi_id_sp_key", ""));
            // Binding also writes the server address that the stub expects onto the box.
            assertEquals("203.0.113.10", server.box.svrAddr);

            // The expected image is decoded from the stub's file, and the pixel at (1,1) is
            // compared as a sample of the whole picture.
            Bitmap file = BitmapFactory.decodeByteArray(server.files.get("/download/welcome_0.png"), 0,
                    server.files.get("/download/welcome_0.png").length);
            ImageView image = splash.findViewById(R.id.splash_iv);
            assertTrue(AppRun.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1) == file.getPixel(1, 1), 5000));

            // The message ends with the stub's app version and a question mark. Declining it still
            // goes on to the guide, with bindStatue set to true.
            assertEquals(splash.getString(R.string.upgrade_new_version) + server.app + "?", message(update));
            update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            Intent next = AppRun.awaitStarted(5000);
            assertEquals(LeadActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("bindStatue", false));
        } finally {
            server.wFlag = "0";
        }
    }

    @Test
    public void laterStartChecksTheBoxAndHasItFetchTheNewFirmware() throws Exception {
        String app = server.app, firm = server.box.fVer, uboot = server.box.uVer;
        // Matching the server's app version to the app's own removes the app offer, so the first
        // dialog is the firmware one.
        server.app = AppConstant.APP_VERSION;
        try {
            // Clearing the first-start flag makes this a later start.
            RuntimeEnvironment.getApplication().getSharedPreferences("shared_preferences_first_start", 0).edit()
                    .putBoolean("shared_preferences_first_start_key", false).commit();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            AlertDialog firmware = awaitDialog();
            assertEquals(splash.getString(R.string.find_new_info_desc), message(firmware));
            // Accepting starts the update: the toast shows, and the box's firmware and uboot
            // versions become the server's.
            firmware.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            String started = splash.getString(R.string.start_update_please_wait);
            assertTrue(AppRun.waitFor(() -> started.equals(ShadowToast.getTextOfLatestToast())
                    && server.firm.equals(server.box.fVer) && server.uboot.equals(server.box.uVer), 5000));
            // Moving the clock on 2000 ms lets the activity finish after the update has started.
            AppRun.advance(2000);
            assertTrue(splash.isFinishing());
        } finally {
            server.app = app;
            server.box.fVer = firm;
            server.box.uVer = uboot;
        }
    }

    @Test
    public void aBoxBoundToAnotherPhoneGivesTheBoxsReasonAtFirstAndCheckFailedLater() throws Exception {
        String mob = server.box.mobId;
        // Another phone id on the box marks it as bound to a different phone.
        server.box.mobId = "358240051111110";
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            // On a first start, the reason text the box gives is shown as the toast.
            assertTrue(AppRun.waitFor(() -> "绑定失败，该Mi-Fi已被其他用户绑定".equals(ShadowToast.getTextOfLatestToast()), 5000));
            RuntimeEnvironment.getApplication().getSharedPreferences("shared_preferences_first_start", 0).edit()
                    .putBoolean("shared_preferences_first_start_key", false).commit();
            // A later start shows check_failed instead, and the app stays unbound.
            SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
            String failed = later.getString(R.string.check_failed);
            assertTrue(AppRun.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertFalse(AppConstant.isBindSuccess);
        } finally {
            server.box.mobId = mob;
        }
    }

    @Test
    public void aLaterStartWhoseCheckFailsGoesOnToTheTabsPastANewerFirmware() throws Exception {
        String app = server.app, mob = server.box.mobId;
        // Bound first; after that the app version is matched and the box is given another phone
        // id, so the later check fails.
        TabRun.bind();
        server.app = AppConstant.APP_VERSION;
        server.box.mobId = "358240051111110";
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("shared_preferences_first_start", 0).edit()
                    .putBoolean("shared_preferences_first_start_key", false).commit();
            Robolectric.buildActivity(SplashActivity.class).setup();
            // Even with the check failing, the next screen is the tab shell and no firmware dialog
            // holds the start up.
            Intent next = AppRun.awaitStarted(5000);
            assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            server.app = app;
            server.box.mobId = mob;
        }
    }

    @Test
    public void anUpdateReplyWithoutTheSplashImageFlagStillOpensTheGuide() throws Exception {
        // A null flag leaves the image flag out of the update reply altogether.
        server.wFlag = null;
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            Intent next = AppRun.awaitStarted(5000);
            assertEquals(LeadActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            // Put back to "0", the value the other tests start from.
            server.wFlag = "0";
        }
    }

    private static String message(AlertDialog dialog) {
        return Shadows.shadowOf(dialog).getMessage().toString();
    }
}
