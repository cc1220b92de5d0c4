/*
 * Tests the English forgotten-password path by email. With Constants.language set to "en", the
 * login screen's link opens ForgetPasswordActivity. Submitting an email then shows a prompt text
 * and a close button, and the stub records a verification code under that email. The static
 * language is cleared after the test.
 */
package com.ixtevel.itom.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;
import com.ixtevel.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    private final StubServer server = AppRun.server();

    @After
    public void chinese() {
        Constants.language = "";
    }

    @Test
    public void forgottenPasswordByEmailInEnglish() throws Exception {
        // The user is keyed by email address rather than by phone number.
        server.users.put("driver@example.com", new StubServer.User("driver@example.com", "abc123"));
        // This is set before the login screen is built, so the link follows the English path.
        Constants.language = "en";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_password).performClick();
        ForgetPasswordActivity forget = (ForgetPasswordActivity) AppRun.launch(AppRun.nextStarted());
        ((EditText) forget.findViewById(R.id.email_address)).setText("driver@example.com");
        forget.findViewById(R.id.confirm_btn).performClick();
        View close = forget.findViewById(R.id.colse_btn);
        // The close button only appears after the server has answered; the test waits for it for
        // up to 5000 ms.
        assertTrue(AppRun.waitFor(() -> close.getVisibility() == View.VISIBLE, 5000));
        assertEquals(forget.getString(R.string.password_reset_pro),
                ((TextView) forget.findViewById(R.id.enter_pro)).getText().toString());
        // The stub keeps codes by address; a key here proves the request reached it.
        assertTrue(server.verifyCodes.containsKey("driver@example.com"));
    }
}
