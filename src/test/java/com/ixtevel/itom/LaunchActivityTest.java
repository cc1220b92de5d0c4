/*
 * Tests the launch screen in three cases. Without a saved login it shows the splash logo and moves
 * to the preface screen after a delay. With a saved login it logs in through the stub server and
 * opens the main screen, storing the token and box. It also checks that a startup logo downloaded
 * on one launch is shown on the next. AppRun advances the looper clock and records the intents
 * that activities start.
 */
package com.ixtevel.itom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;
import com.ixtevel.itom.prefs.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Native graphics mode gives bitmaps real pixels, which the logo comparison in the last test
 * relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchActivityTest {

    @Test
    public void startWithoutSavedLoginShowsSplashThenPreface() throws Exception {
        // Called for its effect of preparing the stub server; the returned server is not needed
        // here.
        AppRun.server();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertNotNull(launch.findViewById(R.id.logo).getBackground());
        // Nothing has started after 1000 ms, but the preface has started after a further 1500, so
        // the splash delay lies between 1000 and 2500 ms.
        AppRun.advance(1000);
        assertNull(AppRun.nextStarted());

        AppRun.advance(1500);
        Intent next = AppRun.nextStarted();
        assertEquals(PrefaceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
        PrefaceActivity preface = (PrefaceActivity) AppRun.launch(next);
        // The preface's second text is the register label.
        assertEquals(launch.getString(R.string.regist), AppRun.texts(preface).get(1));
        assertTrue(AppRun.texts(preface).contains(launch.getString(R.string.li_login)));
    }

    @Test
    public void autoLoginWithTheSavedLoginOpensMain() throws Exception {
        StubServer server = AppRun.server();
        StubServer.User user = new StubServer.User("13600000001", "abc123");
        user.mifiId = "860000000000001";
        server.users.put(user.phone, user);
        // The saved token is empty, so the token asserted later can only have come from the
        // automatic login.
        AppPreferences.saveLogin(RuntimeEnvironment.getApplication(), user.phone, "abc123", "");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // Login runs asynchronously, so the started intent is awaited for up to 5 s rather than
        // read at once.
        Intent next = AppRun.awaitStarted(5000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.token, AppPreferences.getToken(RuntimeEnvironment.getApplication()));
        assertEquals(user.mifiId, AppPreferences.loadMifi(RuntimeEnvironment.getApplication()).getMifi_id());
    }

    @Test
    public void startupLogoIsDownloadedAndShownAtTheNextStart() throws Exception {
        StubServer server = AppRun.server();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        File logo = new File(LaunchActivity.logoPath);
        // The download is done once the file's length equals the server's logo bytes; the server's
        // update time is stored with it.
        assertTrue(AppRun.waitFor(() -> logo.length() == server.logo.length, 5000));
        assertEquals(server.logoUpdateTime, AppPreferences.getLogoUpdateTime(RuntimeEnvironment.getApplication()));

        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // A condition that is never true just lets 300 ms pass while the second launch loads the
        // saved logo.
        AppRun.waitFor(() -> false, 300);
        Bitmap shown = ((BitmapDrawable) again.findViewById(R.id.logo).getBackground()).getBitmap();
        Bitmap file = BitmapFactory.decodeFile(LaunchActivity.logoPath);
        // The centre pixels must match, showing that the background came from the downloaded file.
        assertEquals(file.getPixel(file.getWidth() / 2, file.getHeight() / 2),
                shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }
}
