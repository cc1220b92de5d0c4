/*
 * Tests SettingFrag inside the tab shell against the stub box, and settings() is also the starting
 * point for SetAPNActivityTest and SetWifiHotActivityTest. The FM test covers choosing a preset,
 * tapping delete on the selected channel and on an unselected one, adding a typed channel, and a
 * typed channel refused while unbound. The switch test follows the track and fence checkboxes to
 * the box and the cloud. The last test counts receivers after the view is made again and waits for
 * a track reply after removal. Because results arrive later, waitFor is used both to poll and,
 * with a condition that never holds, as a plain pause.
 */
package com.ixtevel.activity_tab.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;
import com.ixtevel.bean.MifiEntry;
import com.ixtevel.util.AppConstant;
import com.ixtevel.util.SharedCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingFragTest {

    private final StubServer server = AppRun.server();

    static View settings() throws Exception {
        TabRun.bind();
        MainFragmentActivity main = TabRun.shell();
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(0);
        // A short pause so the tab's fragments are in place before the list is searched; get()
        // throws if no SettingFrag is found.
        AppRun.waitFor(() -> false, 100);
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingFrag).findFirst().get().getView();
    }

    private static void touch(View view) {
        // A bare down event at (1,1), sent before each setSelection below, so the spinner has been
        // touched as a user would touch it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private static List<String> channels(Spinner spinner) {
        List<String> list = new ArrayList<String>();
        // Reads every adapter item in order, the custom entry at the end included.
        for (int i = 0; i < spinner.getCount(); i++) list.add((String) spinner.getItemAtPosition(i));
        return list;
    }

    @Test
    public void hotspotNameAndFmChannelsPresetCustomAndDelete() throws Exception {
        // With FM at the first preset, position 0 is the one selected when the view is built.
        server.box.fm = "89.5";
        View view = settings();
        assertEquals(server.box.ssid, ((TextView) view.findViewById(R.id.mifi_name)).getText().toString());
        Spinner spinner = view.findViewById(R.id.fm_channel);
        // Five presets come first and the custom entry last; the custom label is compared exactly
        // as it is shown.
        assertEquals(Arrays.asList("89.5", "93.5", "99.5", "105.1", "106.8", "自定义"), channels(spinner));

        touch(spinner);
        spinner.setSelection(1);
        String set = view.getContext().getString(R.string.fm_setting_success);
        assertTrue(AppRun.waitFor(() -> set.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("93.5", server.box.fm);
        // A chosen preset is both sent to the box and stored in the cached entry for the box.
        assertEquals("93.5", ((MifiEntry) SharedCache.getObject(view.getContext(), server.box.mifiId)).getFm());

        synchronized (server) { // the box answers only after the list's delete is tapped
            touch(spinner);
            spinner.setSelection(2);
            AppRun.waitFor(() -> false, 100);
            // Position 2 is selected and its delete is tapped while the lock holds the stub box.
            // The fm_delete toast shows, the box then moves to 99.5, and 99.5 is still listed
            // later on.
            spinner.getAdapter().getDropDownView(2, null, spinner).findViewById(R.id.delete).performClick();
        }
        assertEquals(view.getContext().getString(R.string.fm_delete), ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.waitFor(() -> "99.5".equals(server.box.fm), 5000));
        AppRun.waitFor(() -> false, 100);

        touch(spinner);
        // Position 5 is the custom entry, which shows the typed-channel field instead of sending a
        // value.
        spinner.setSelection(5);
        AppRun.waitFor(() -> false, 100);
        EditText custom = view.findViewById(R.id.fm_channel_et);
        assertEquals(View.VISIBLE, custom.getVisibility());
        custom.setText("95.3");
        // Enter submits the typed channel: it goes to the box and is inserted just before the
        // custom entry, giving 7 items with 95.3 selected.
        custom.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(AppRun.waitFor(() -> "95.3".equals(server.box.fm) && spinner.getCount() == 7, 5000));
        assertEquals(Arrays.asList("89.5", "93.5", "99.5", "105.1", "106.8", "95.3", "自定义"), channels(spinner));
        assertEquals("95.3", spinner.getSelectedItem());
        AppRun.waitFor(() -> false, 500); // the screen then sets the new channel on the box once more

        touch(spinner);
        View row = spinner.getAdapter().getDropDownView(2, null, spinner);
        // Row 2 (99.5) is not the selected one now; the negative button of its dialog is pressed,
        // and afterwards the list no longer has 99.5.
        row.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.waitFor(() -> false, 200);
        assertEquals(Arrays.asList("89.5", "93.5", "105.1", "106.8", "95.3", "自定义"), channels(spinner));
        assertEquals("95.3", spinner.getSelectedItem());
        // The list is stored as a count plus one key per position, so after the removal "channel2"
        // holds 105.1, which moved down from position 3.
        SharedPreferences stored = view.getContext().getSharedPreferences("shared_preferences_channels", 0);
        assertEquals(6, stored.getInt("shared_preferences_channels_num_key", 0));
        assertEquals("105.1", stored.getString("channel2", ""));
        // Removing a row that is not selected leaves the box's FM as it was.
        assertEquals("95.3", server.box.fm);

        AppConstant.isBindSuccess = false; // a typed channel that cannot be sent, then a preset that can
        touch(spinner);
        spinner.setSelection(5);
        AppRun.waitFor(() -> false, 100);
        custom.setText("101.1");
        custom.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // While unbound, the typed 101.1 is not sent and the mifi_unbind toast shows instead.
        String unbound = view.getContext().getString(R.string.mifi_unbind);
        assertTrue(AppRun.waitFor(() -> unbound.equals(ShadowToast.getTextOfLatestToast()), 5000));
        AppConstant.isBindSuccess = true;
        touch(spinner);
        spinner.setSelection(1);
        assertTrue(AppRun.waitFor(() -> set.equals(ShadowToast.getTextOfLatestToast()), 5000));
        // 101.1 was never added, so the list is unchanged and the preset 93.5 is selected.
        assertEquals(Arrays.asList("89.5", "93.5", "105.1", "106.8", "95.3", "自定义"), channels(spinner));
        assertEquals("93.5", spinner.getSelectedItem());
    }

    @Test
    public void trackSwitchGoesToTheBoxAndTheCloudAndTheFenceToTheCloudThenTheBox() throws Exception {
        View view = settings();
        CheckBox track = view.findViewById(R.id.check_track), fence = view.findViewById(R.id.check_bar);
        // The cloud's record for the box, looked up before mifiId is changed below.
        StubServer.Device device = server.devices.get(server.box.mifiId);
        String boxId = server.box.mifiId;
        server.box.gps = "1";
        device.efSwitch = 0;
        device.trailSwitch = 1;
        server.box.mifiId = "none"; // a box that does not pass its switch on, so only the app tells the cloud
        assertTrue(track.isChecked());
        // Unchecking track sets gps to "0" on the box and trailSwitch to 0 in the cloud.
        track.performClick();
        String off = view.getContext().getString(R.string.track_close);
        assertTrue(AppRun.waitFor(() -> off.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("0", server.box.gps);
        assertTrue(AppRun.waitFor(() -> device.trailSwitch == 0, 5000));
        server.box.mifiId = boxId;

        // The fence toggle moves efSwitch in the cloud and gps on the box together: on gives 1 and
        // "1", off gives 0 and "0".
        fence.performClick();
        assertTrue(AppRun.waitFor(() -> server.devices.get(server.box.mifiId).efSwitch == 1 && "1".equals(server.box.gps), 5000));
        assertTrue(ShadowToast.showedToast(view.getContext().getString(R.string.electronic_fence_open)));
        fence.performClick();
        assertTrue(AppRun.waitFor(() -> server.devices.get(server.box.mifiId).efSwitch == 0 && "0".equals(server.box.gps), 5000));

        server.box.off = true; // a later FM preset fails and leaves both switches as they are
        Spinner spinner = view.findViewById(R.id.fm_channel);
        int saved = spinner.getSelectedItemPosition();
        touch(spinner);
        // A position other than the current one is chosen so a send happens; with the box off it
        // fails and the spinner returns to the saved position.
        spinner.setSelection(saved == 1 ? 2 : 1);
        assertTrue(AppRun.waitFor(() -> spinner.getSelectedItemPosition() == saved, 5000));
        server.box.off = false;
        assertFalse(track.isChecked());
        // Both boxes stay unchecked, as the track and fence steps above left them.
        assertFalse(fence.isChecked());
    }

    @Test
    public void viewMadeAgainKeepsOneReceiverAndATrackReplyAfterLeaving() throws Exception {
        MainFragmentActivity main = (MainFragmentActivity) settings().getContext();
        Fragment frag = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingFrag).findFirst().get();
        main.getSupportFragmentManager().beginTransaction().detach(frag).commitNow(); // as the pager lets a page go and takes it back
        main.getSupportFragmentManager().beginTransaction().attach(frag).commitNow();
        // Only receivers whose class is nested in SettingFrag are counted; a count of one means
        // building the view again did not add a second receiver.
        assertEquals(1, shadowOf(main.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver.getClass().getEnclosingClass() == SettingFrag.class).count());

        CheckBox track = frag.getView().findViewById(R.id.check_track);
        assertTrue(track.isChecked());
        track.performClick();
        // The fragment is removed right after the click, yet the reply must still clear the stored
        // track flag.
        main.getSupportFragmentManager().beginTransaction().remove(frag).commitNow();
        SharedPreferences stored = main.getSharedPreferences("shared_preferences_track", 0);
        assertTrue(AppRun.waitFor(() -> !stored.getBoolean("shared_preferences_track_key", true), 5000));
    }
}
