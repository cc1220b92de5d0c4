/*
 * Tests the FM frequency screen that the Music tab starts once a box is bound. The screen waits
 * for the box's search to suggest a frequency, then lets the user type one and confirm it. A valid
 * value is sent to the box, returned as RESULT_OK and shown by the main activity. A value out of
 * range is refused with a toast, and a failed search still shows the setting with a failure
 * prompt. The stub server is per test instance; the search-failure flag is set on it and cleared
 * in a finally block.
 */
package com.ixtevel.itom.main.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;
import com.ixtevel.database.BehaviorDao;
import com.ixtevel.itom.MainActivity;
import com.ixtevel.itom.MainActivityTest;
import com.ixtevel.itom.volleyrequest.UserBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingFMActivityTest {

    private final StubServer server = AppRun.server();

    /** Main with a bound box, on the music tab. */
    private static MainActivity musicTab(String phone) {
        MainActivity main = MainActivityTest.openBound(phone).get();
        // The tab is switched only after the box is bound, since the tests expect the FM screen's
        // intent to be started from there.
        assertTrue(AppRun.waitFor(() -> main.bound, 5000));
        main.findViewById(R.id.music_center).performClick();
        return main;
    }

    /** Opens the FM screen and waits until the box's search has suggested a frequency. */
    private static SettingFMActivity open(Intent intent) throws Exception {
        // Fails early if the intent is not for the FM screen, then advances the clock 150 ms per
        // poll until the setting panel becomes visible, plus another 150 ms afterwards.
        assertEquals(SettingFMActivity.class.getName(), intent.getComponent().getClassName());
        SettingFMActivity fm = (SettingFMActivity) AppRun.launch(intent);
        assertTrue(AppRun.waitFor(() -> {
            AppRun.advance(150);
            return fm.findViewById(R.id.setting).getVisibility() == View.VISIBLE;
        }, 5000));
        AppRun.advance(150);
        return fm;
    }

    @Test
    public void setTheFmFrequency() throws Exception {
        MainActivity main = musicTab("13950000101");
        Intent request = AppRun.nextStarted();
        SettingFMActivity fm = open(request);
        EditText frequency = fm.findViewById(R.id.frequency_et);
        String suggested = frequency.getText().toString();
        assertEquals(fm.getString(R.string.pinlv_set_prompt, suggested), ((TextView) fm.findViewById(R.id.frequency_pro)).getText().toString());

        // Manual mode makes the field editable; the suggested value is replaced by typed text.
        fm.findViewById(R.id.manual_setting_iv).performClick();
        frequency.setText("89.3");
        // Replacing the first two characters of "89.3" with "98" gives "98.3"; the appended "5" is
        // dropped, as the next assertion shows.
        frequency.getText().replace(0, 2, "98");
        frequency.getText().append("5");
        assertEquals("98.3", frequency.getText().toString());
        // Confirming sends 98.3 to the box, shows the success toast, sets RESULT_OK and finishes
        // the screen.
        fm.findViewById(R.id.determine_iv).performClick();
        assertTrue(AppRun.waitFor(fm::isFinishing, 5000));
        assertEquals("98.3", server.box.fm);
        assertTrue(ShadowToast.showedToast(fm.getString(R.string.setting_fm_success)));
        assertEquals(Activity.RESULT_OK, shadowOf(fm).getResultCode());
        assertTrue(AppRun.waitFor(() -> new BehaviorDao(fm).queryBehaviors("13950000101").stream()
                .anyMatch(b -> b.getCode() == UserBehavior.manualSetFm), 5000));

        // The result is delivered to the main activity by hand, which then shows the frequency in
        // its title and saves it as mifi_fm.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(main.getString(R.string.my_fm, "98.3"), ((TextView) main.findViewById(R.id.title_text)).getText().toString());
        assertEquals("98.3", main.getSharedPreferences("iton_mifi", Context.MODE_PRIVATE).getString("mifi_fm", ""));
    }

    @Test
    public void aFrequencyOutOfRangeIsRefused() throws Exception {
        MainActivity main = musicTab("13950000102");
        // Throws away the intent the tab started on its own; clicking the title bar below opens
        // the FM screen again.
        AppRun.nextStarted();
        String before = server.box.fm;
        main.findViewById(R.id.titlebar).performClick();
        SettingFMActivity fm = open(AppRun.nextStarted());
        fm.findViewById(R.id.manual_setting_iv).performClick();
        ((EditText) fm.findViewById(R.id.frequency_et)).setText("108.1");
        fm.findViewById(R.id.determine_iv).performClick();
        assertTrue(ShadowToast.showedToast(fm.getString(R.string.beyond_setting_fm)));
        assertFalse(fm.isFinishing());
        AppRun.waitFor(() -> false, 300);
        assertEquals(before, server.box.fm);
    }

    @Test
    public void aRefusedSearchStillOffersTheSetting() throws Exception {
        // Makes the stub's FM search fail; reset in finally so the flag does not carry over if an
        // assertion fails.
        server.box.fmSearchFails = true;
        try {
            musicTab("13950000103");
            SettingFMActivity fm = open(AppRun.nextStarted());
            assertEquals(fm.getString(R.string.pinlv_seach_prompt_fail), ((TextView) fm.findViewById(R.id.frequency_pro)).getText().toString());
        } finally {
            server.box.fmSearchFails = false;
        }
    }
}
