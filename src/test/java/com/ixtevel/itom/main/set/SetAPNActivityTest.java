/*
 * Tests the APN screen opened from the More tab. Custom mode with filled fields must send a full
 * APN map to the box. Submitting without choosing a mode on a box that already holds a custom APN
 * must leave a map that contains only type "0". submitAndWait holds the shared submit, wait and
 * toast check.
 */
package com.ixtevel.itom.main.set;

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

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SetAPNActivityTest {

    private final StubServer server = AppRun.server();

    private SetAPNActivity openApn(String phone) throws Exception {
        MoreTab.open(server, phone).findViewById(R.id.rl_apn_settings).performClick();
        return (SetAPNActivity) AppRun.launch(AppRun.nextStarted());
    }

    /**
     * The toast is compared only after the screen has closed, which happens once the box has taken
     * the setting.
     */
    private void submitAndWait(SetAPNActivity apn) {
        apn.findViewById(R.id.submit_btn).performClick();
        assertTrue(AppRun.waitFor(apn::isFinishing, 5000));
        assertEquals(apn.getString(R.string.apn_set_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setACustomApn() throws Exception {
        SetAPNActivity apn = openApn("13500000041");
        // Custom mode is selected before the fields are filled in.
        apn.findViewById(R.id.mode_custom).performClick();
        ((EditText) apn.findViewById(R.id.apn)).setText("cmnet");
        ((EditText) apn.findViewById(R.id.user_name)).setText("car");
        ((EditText) apn.findViewById(R.id.password)).setText("");
        ((Spinner) apn.findViewById(R.id.type)).setSelection(1);
        submitAndWait(apn);
        // The whole map is compared, so any missing or extra key fails the test.
        Map<String, String> expected = new HashMap<>();
        expected.put("type", "1");
        expected.put("apn_name", "cmnet");
        expected.put("user", "car");
        expected.put("pwd", "***1*2*3***");
        expected.put("number", "*99AA");
        expected.put("auth_type", "PAP");
        assertEquals(expected, server.box.apn);
    }

    @Test
    public void backToTheDefaultApn() throws Exception {
        // A custom APN is seeded first, so the switch back to default has something to replace.
        server.box.apn = new HashMap<>();
        server.box.apn.put("type", "1");
        server.box.apn.put("apn_name", "cmnet");
        SetAPNActivity apn = openApn("13500000042");
        // The mode is never touched. The asserts show that this submission writes type "0".
        submitAndWait(apn);
        assertEquals("0", server.box.apn.get("type"));
        // A size of 1 shows that the old apn_name was dropped rather than merged.
        assertEquals(1, server.box.apn.size());
    }
}
