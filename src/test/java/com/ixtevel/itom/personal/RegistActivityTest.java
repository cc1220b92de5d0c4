/*
 * Tests RegistActivity, which handles both registration and, when started with the extra
 * case=forgetPassword, password reset by SMS code. fill walks through the SMS step by reading back
 * the code the stub generated. The other tests cover a server that does not answer, where the
 * progress dialog must close on its own, and the English reset by email. Constants.language is
 * cleared after each test.
 */
package com.ixtevel.itom.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;
import com.ixtevel.itom.MainActivity;
import com.ixtevel.itom.PrefaceActivity;
import com.ixtevel.itom.prefs.AppPreferences;
import com.ixtevel.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

    private final StubServer server = AppRun.server();

    @After
    public void chinese() {
        Constants.language = "";
    }

    /**
     * Builds the reset-mode screen directly from the extra, skipping the login screen.
     */
    private static RegistActivity forgotten() {
        return Robolectric.buildActivity(RegistActivity.class,
                new Intent().putExtra("case", "forgetPassword")).setup().get();
    }

    private void fill(RegistActivity screen, String phone, String password) {
        ((EditText) screen.findViewById(R.id.phone_munber)).setText(phone);
        screen.findViewById(R.id.get_code).performClick();
        // The code is requested asynchronously, so this waits until the stub has stored one for
        // this phone number before typing it back.
        assertTrue(AppRun.waitFor(() -> server.verifyCodes.containsKey(phone), 5000));
        ((EditText) screen.findViewById(R.id.input_code)).setText(server.verifyCodes.get(phone));
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        // Presses submit without waiting; each caller waits for its own outcome.
        screen.findViewById(R.id.regist_bt).performClick();
    }

    @Test
    public void registerWithTheSmsCodeThenLogsIn() throws Exception {
        PrefaceActivity preface = Robolectric.buildActivity(PrefaceActivity.class).setup().get();
        preface.findViewById(R.id.regist).performClick();
        RegistActivity regist = (RegistActivity) AppRun.launch(AppRun.nextStarted());
        fill(regist, "13900000001", "pass123");
        // Registering and the login that follows are asynchronous, so this waits up to 5000 ms for
        // MainActivity to start.
        Intent main = AppRun.awaitStarted(5000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        StubServer.User user = server.users.get("13900000001");
        assertEquals("pass123", user.password);
        // The saved token must match the one the stub gave the new user.
        assertEquals(user.token, AppPreferences.getToken(regist));
    }

    @Test
    public void forgottenPasswordBySmsCode() throws Exception {
        server.users.put("13900000002", new StubServer.User("13900000002", "old123"));
        // Constants.language is not "en" here, so the link opens RegistActivity with the
        // forgetPassword extra instead of ForgetPasswordActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_password).performClick();
        Intent next = AppRun.nextStarted();
        assertEquals("forgetPassword", next.getStringExtra("case"));
        RegistActivity reset = (RegistActivity) AppRun.launch(next);
        fill(reset, "13900000002", "new123");
        // A successful reset closes the screen and stores the new password on the server.
        assertTrue(AppRun.waitFor(reset::isFinishing, 5000));
        assertEquals("new123", server.users.get("13900000002").password);
    }

    @Test
    public void forgottenPasswordLetsTheUserRetryWhenTheServerDoesNotAnswer() throws Exception {
        RegistActivity reset = forgotten();
        ((EditText) reset.findViewById(R.id.phone_munber)).setText("13900000003");
        ((EditText) reset.findViewById(R.id.input_code)).setText("123456");
        ((EditText) reset.findViewById(R.id.password)).setText("new123");
        // Holding server's monitor for the whole block is how this test models a server that does
        // not answer. The progress dialog must still close within 8000 ms, leaving the screen
        // usable for another try.
        synchronized (server) {
            reset.findViewById(R.id.regist_bt).performClick();
            // The latest dialog is the progress dialog the click has just shown.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            assertTrue(AppRun.waitFor(() -> !progress.isShowing(), 8000));
        }
    }

    @Test
    public void forgottenPasswordByEmailInEnglishIsSent() throws Exception {
        // In English the phone field takes an email address and no code is entered.
        Constants.language = "en";
        RegistActivity reset = forgotten();
        ((EditText) reset.findViewById(R.id.phone_munber)).setText("driver@example.com");
        ((EditText) reset.findViewById(R.id.password)).setText("new123");
        reset.findViewById(R.id.regist_bt).performClick();
        // The progress dialog appears at once, on the click itself.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
    }
}
