/*
 * Opens SetAPNActivity from the settings tab and submits a custom APN, then checks the values the
 * stub box stores. It then checks that reset returns the form to its starting state and that
 * choosing default mode sends type "0".
 */
package com.ixtevel.activity_tab.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetAPNActivityTest {

    private final StubServer server = AppRun.server();

    @Test
    public void customApnGoesToTheBoxResetRefillsTheFormAndDefaultGoesBack() throws Exception {
        SettingFragTest.settings().findViewById(R.id.connection_set).performClick();
        // The settings row starts the screen by intent, and the test builds the activity from the
        // intent that was just started.
        SetAPNActivity apn = (SetAPNActivity) AppRun.launch(AppRun.nextStarted());
        apn.findViewById(R.id.mode_custom).performClick();
        EditText name = apn.findViewById(R.id.apn), number = apn.findViewById(R.id.tel_num);
        name.setText("cmnet");
        number.setText("*99#");
        ((Spinner) apn.findViewById(R.id.type)).setSelection(1);
        // Spinner position 1, selected just above, is what reaches the box as type "1".
        apn.findViewById(R.id.submit_btn).performClick();
        String done = apn.getString(R.string.apn_setting_success);
        assertTrue(AppRun.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("cmnet", server.box.apn.get("apn_name"));
        assertEquals("1", server.box.apn.get("type"));
        // The user and number fields are compared with the forms the stub stores, not with the
        // text typed. The test never sets a user or an auth type itself.
        assertEquals("***1*2*3***", server.box.apn.get("user"));
        assertEquals("*99AA", server.box.apn.get("number"));
        assertEquals("PAP", server.box.apn.get("auth_type"));

        apn.findViewById(R.id.reset_btn).performClick();
        // Reset clears the name but puts "*99#" back as the number, and the type spinner returns
        // to position 0.
        assertEquals("", name.getText().toString());
        assertEquals("*99#", number.getText().toString());
        assertEquals(0, ((Spinner) apn.findViewById(R.id.type)).getSelectedItemPosition());

        apn.findViewById(R.id.mode_default).performClick();
        apn.findViewById(R.id.submit_btn).performClick();
        assertTrue(AppRun.waitFor(() -> "0".equals(server.box.apn.get("type")), 5000));
    }
}
