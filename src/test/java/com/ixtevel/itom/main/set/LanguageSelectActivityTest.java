/*
 * Drives the language setting end to end under a Chinese resource qualifier. The first test opens
 * the More tab through MoreTab, picks a row in the language list, and checks three things: the
 * choice is stored in AppPreferences and in the static Constants.language, the picker closes, and
 * the app comes back in English. The second test writes the preference file directly and reruns
 * the application's onCreate to show that a saved choice is read back at startup.
 * Constants.language is static, so the @After method clears it and later tests start without the
 * English override.
 */
package com.ixtevel.itom.main.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;
import com.ixtevel.AppAplication;
import com.ixtevel.itom.MainActivity;
import com.ixtevel.itom.personal.ForgetPasswordActivity;
import com.ixtevel.itom.personal.LoginActivity;
import com.ixtevel.itom.prefs.AppPreferences;
import com.ixtevel.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class LanguageSelectActivityTest {

    private final StubServer server = AppRun.server();

    @After
    public void chinese() {
        // This runs even when an assertion fails, so an English setting never leaks into the next
        // test.
        Constants.language = "";
    }

    @Test
    public void chooseEnglish() throws Exception {
        MainActivity main = MoreTab.open(server, "13500000011");
        // The Chinese label proves the zh qualifier is in effect before anything is switched.
        assertTrue(AppRun.texts(main).contains("语言选择"));
        main.findViewById(R.id.languageselect).performClick();
        // The click only queues an intent; AppRun.launch builds the picker from that captured
        // intent.
        LanguageSelectActivity select = (LanguageSelectActivity) AppRun.launch(AppRun.nextStarted());
        // Index 1 is the second row; the asserts that follow show that this row selects "en".
        shadowOf((ListView) select.findViewById(R.id.select_language_listView)).performItemClick(1);
        assertEquals("en", AppPreferences.getLanguage(select));
        assertEquals("en", Constants.language);
        assertTrue(select.isFinishing());

        // Two intents are queued after the pick and are read in start order. The first is launched
        // at the end and its first text is checked. The second must be MainActivity.
        Intent reopened = AppRun.nextStarted();
        Intent mainAgain = AppRun.nextStarted();
        assertEquals(MainActivity.class.getName(), mainAgain.getComponent().getClassName());
        main = (MainActivity) AppRun.launch(mainAgain);
        // The restarted main opens on pager page 3 rather than page 0, so the user comes back to
        // the tab the language was changed from.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
        assertTrue(AppRun.texts(main).contains("Language"));
        assertEquals("Language", AppRun.texts(AppRun.launch(reopened)).get(0));
    }

    @Test
    public void englishIsKeptAfterARestart() throws Exception {
        // This writes the same file name and key the app reads. commit is used rather than apply
        // so the value is stored before onCreate reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("languageselect", Context.MODE_PRIVATE).edit()
                .putString("languageselect", "en").commit();
        ((AppAplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals("en", Constants.language);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // English text here, although the config qualifier is zh, shows that resources follow
        // Constants.language.
        assertTrue(AppRun.texts(login).contains("Forgot password?"));
        login.findViewById(R.id.forget_password).performClick();
        // In English the forgot-password link opens ForgetPasswordActivity. RegistActivityTest
        // shows that in the default language it opens RegistActivity instead.
        assertEquals(ForgetPasswordActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }
}
