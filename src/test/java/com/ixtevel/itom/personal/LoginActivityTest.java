/*
 * Tests the login flow started from PrefaceActivity. A successful login opens MainActivity and
 * saves the token, the phone number and the auto-login flag. A wrong password shows the server's
 * error toast. Malformed input is refused before any request. Usage records saved on the device
 * during a session are uploaded at the next login and then deleted from the local database.
 */
package com.ixtevel.itom.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;
import com.ixtevel.activity.AsyncWorkTask;
import com.ixtevel.behavior.BehaviorRecord;
import com.ixtevel.database.BehaviorDao;
import com.ixtevel.itom.MainActivity;
import com.ixtevel.itom.PrefaceActivity;
import com.ixtevel.itom.main.set.PersonalInfoActivity;
import com.ixtevel.itom.prefs.AppPreferences;
import com.ixtevel.itom.volleyrequest.UserBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final StubServer server = AppRun.server();

    /**
     * The screen is opened through the preface button, so that navigation is covered as well.
     */
    private LoginActivity openLogin() throws Exception {
        PrefaceActivity preface = Robolectric.buildActivity(PrefaceActivity.class).setup().get();
        preface.findViewById(R.id.login).performClick();
        return (LoginActivity) AppRun.launch(AppRun.nextStarted());
    }

    /**
     * Fills both fields and presses login, without waiting for the result.
     */
    private void logIn(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.login_name)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void logInOpensMainAndSavesTheLogin() throws Exception {
        StubServer.User user = new StubServer.User("13800000001", "abc123");
        server.users.put(user.phone, user);
        LoginActivity login = openLogin();
        logIn(login, user.phone, "abc123");
        assertTrue(AppRun.waitFor(login::isFinishing, 5000));
        assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        // The user was created without a token; the stub assigns one on a successful login, and
        // that is the token the app must save.
        assertEquals(user.token, AppPreferences.getToken(login));
        assertEquals(user.phone, AppPreferences.loadUser(login).getPhone());
        assertTrue(AppPreferences.isAutoLogin(login));
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        server.users.put("13800000002", new StubServer.User("13800000002", "abc123"));
        LoginActivity login = openLogin();
        logIn(login, "13800000002", "wrong99");
        String expected = login.getString(R.string.error_code_invalidpassword);
        assertTrue(AppRun.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Null means no activity was started, so a failed login stays on this screen.
        assertNull(AppRun.nextStarted());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void emptyOrMalformedFieldIsRefusedBeforeAnyCall() throws Exception {
        StubServer.User user = new StubServer.User("13800000003", "abc123");
        server.users.put(user.phone, user);
        LoginActivity login = openLogin();
        // An empty password produces no request; the later check that the token is still null
        // covers this case.
        logIn(login, user.phone, "");
        // A 7-digit phone number is refused with the format toast.
        logIn(login, "1380000", "abc123");
        assertEquals(login.getString(R.string.phone_munber_format_error), ShadowToast.getTextOfLatestToast());
        // A 3-character password gets the same string the server uses for a wrong password. Only
        // the pause and the null token below show that no request was sent.
        logIn(login, user.phone, "abc");
        assertEquals(login.getString(R.string.error_code_invalidpassword), ShadowToast.getTextOfLatestToast());
        // The condition is never true; this is a 500 ms pause for any stray request to finish.
        AppRun.waitFor(() -> false, 500);
        assertNull(user.token);
        assertNull(AppRun.nextStarted());
    }

    @Test
    public void usageUploadAfterALogOutSendsTheRecordsAndClearsThem() throws Exception {
        StubServer.User user = new StubServer.User("13800000004", "abc123");
        server.users.put(user.phone, user);
        LoginActivity login = openLogin();
        logIn(login, user.phone, "abc123");
        assertTrue(AppRun.waitFor(login::isFinishing, 5000));
        // The record pairs UserBehavior.setWifi with 1234L and is stored in the local database for
        // the logged-in phone number.
        new AsyncWorkTask(login, new BehaviorRecord(UserBehavior.setWifi, 1234L)).execute();
        BehaviorDao dao = new BehaviorDao(login);
        assertTrue(AppRun.waitFor(() -> dao.queryBehaviors(user.phone).size() == 1, 5000));
        // Logging out through the personal info screen leaves the local record in place.
        Robolectric.buildActivity(PersonalInfoActivity.class).setup().get().findViewById(R.id.rl_exit_login).performClick();
        assertEquals("", AppPreferences.getToken(login));

        login = openLogin();
        logIn(login, user.phone, "abc123");
        // Both conditions must hold: the server has received exactly one record, and no local rows
        // remain for this phone number.
        assertTrue(AppRun.waitFor(() -> user.behaviors.size() == 1 && dao.queryBehaviors(user.phone).isEmpty(), 5000));
        // The server keeps each record as an array holding the behaviour and then the value.
        assertEquals(UserBehavior.setWifi, user.behaviors.get(0)[0]);
        assertEquals(1234L, user.behaviors.get(0)[1]);
    }
}
