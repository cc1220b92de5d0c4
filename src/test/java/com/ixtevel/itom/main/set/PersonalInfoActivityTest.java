/*
 * Tests the personal info screen for a user who is seeded straight into the StubServer and
 * AppPreferences, without going through the login screen. Changing the password through
 * ResetPwdActivity must update both the server and the saved credentials. Logging out must return
 * to PrefaceActivity, turn auto-login off and clear the saved token.
 */
package com.ixtevel.itom.main.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;
import com.ixtevel.itom.PrefaceActivity;
import com.ixtevel.itom.personal.ResetPwdActivity;
import com.ixtevel.itom.prefs.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

    private final StubServer server = AppRun.server();

    /**
     * The user gets no mifiId, so these tests run without a bound box. Each call needs its own
     * phone number because it is the key in server.users.
     */
    private PersonalInfoActivity loggedIn(String phone, String password) {
        StubServer.User user = new StubServer.User(phone, password);
        user.token = "t" + phone;
        server.users.put(phone, user);
        AppPreferences.saveLogin(RuntimeEnvironment.getApplication(), phone, password, user.token);
        return Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
    }

    @Test
    public void changeThePassword() throws Exception {
        PersonalInfoActivity info = loggedIn("13700000001", "old123");
        info.findViewById(R.id.rl_reset_pwd).performClick();
        ResetPwdActivity reset = (ResetPwdActivity) AppRun.launch(AppRun.nextStarted());
        // The reset screen comes pre-filled with the phone number from the saved login.
        assertEquals("13700000001", ((EditText) reset.findViewById(R.id.login_name)).getText().toString());
        ((EditText) reset.findViewById(R.id.old_password)).setText("old123");
        ((EditText) reset.findViewById(R.id.password)).setText("new456");
        reset.findViewById(R.id.submit).performClick();
        // The submission is asynchronous; the screen closes only after the server has accepted it.
        assertTrue(AppRun.waitFor(reset::isFinishing, 5000));
        assertEquals("new456", server.users.get("13700000001").password);
        // The saved password must change along with the server's, so the stored login still
        // matches the server afterwards.
        assertEquals("new456", AppPreferences.loadUser(reset).getPassword());
    }

    @Test
    public void logOutClearsTheSavedLoginAndShowsPreface() throws Exception {
        PersonalInfoActivity info = loggedIn("13700000002", "abc123");
        info.findViewById(R.id.rl_exit_login).performClick();
        // The next intent is read without waiting, which shows that logging out starts the preface
        // immediately.
        Intent next = AppRun.nextStarted();
        assertEquals(PrefaceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(info.isFinishing());
        assertFalse(AppPreferences.isAutoLogin(info));
        // The token becomes an empty string rather than null.
        assertEquals("", AppPreferences.getToken(info));
    }
}
