/*
 * Robolectric tests for the home fragment of MainFragmentActivity against the shared StubServer,
 * whose box, device and tariff fields each test sets before opening the screen. They cover the
 * usage ring and status fields with the FM spinner, the poll counter, the offline banner, the
 * music player with its media routes, and the alarm dialog raised by a push extra and by a
 * notification. Every screen is opened through open() so stopPolling can pause it, and the box's
 * off flag is cleared there because the server object outlives each test.
 */
package com.ixtevel.activity_tab.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.media.MediaRouter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;
import com.github.nutomic.controldlna.mediarouter.MediaRouterPlayService;
import com.ixtevel.itom.main.music.MusicFragmentTest;
import com.ixtevel.util.AppConstant;
import com.ixtevel.util.SharedCache;
import com.ixtevel.view.HoloCircularProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class IndexFragTest {

    /**
     * A field initialiser, so the server and its system properties are ready before any test body
     * runs.
     */
    private final StubServer server = AppRun.server();
    /**
     * Controllers rather than Activities are kept so each screen can be paused after the test, and
     * by index inside tests.
     */
    private final List<ActivityController<MainFragmentActivity>> opened = new ArrayList<>();

    /** Pauses the screens so their status polls stop before the next test. */
    @After
    public void stopPolling() {
        opened.forEach(ActivityController::pause);
        server.box.off = false;
    }

    private MainFragmentActivity open(Intent intent) {
        opened.add(Robolectric.buildActivity(MainFragmentActivity.class, intent).setup());
        return opened.get(opened.size() - 1).get();
    }

    /**
     * The first IndexFrag among the support fragments; get() throws if none is attached, failing
     * the test at that point.
     */
    static IndexFrag home(MainFragmentActivity main) {
        return (IndexFrag) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof IndexFrag).findFirst().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View root, int id) {
        // Icons are compared by the resource id Robolectric recorded for the ImageView's drawable.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void boxStatusUsageRingTariffsAndFm() throws Exception {
        // One device record of 300 MiB (300 × 1048576 bytes) against a total of 1000, which the
        // screen must show as 300.0M and /1.0G.
        StubServer.Device device = server.devices.get(server.box.mifiId);
        device.total = 1000;
        device.usage.add(new long[]{System.currentTimeMillis(), 300L * 1048576});
        // reported is set to the box's counter before the counter grows by 50 MiB; the asserts
        // expect those 50 MiB on top once box status arrives, 300.0M becoming 350.0M.
        server.box.reported = server.box.usage;
        server.box.usage += 50L * 1048576;
        Map<String, Object> tariff = new HashMap<String, Object>();
        tariff.put("id", 7);
        tariff.put("title", "1G a month");
        tariff.put("url", server.cloudUrl() + "/html/purchase_0.html");
        server.tariffs.add(tariff);
        server.box.cardInfo = "China Mobile";
        server.box.numPhone = 2;
        server.box.fm = "89.5";
        AppConstant.isTariff_Infos = false;
        TabRun.bind();
        MainFragmentActivity main = open(null);
        View root = home(main).getView();
        HoloCircularProgressBar ring = root.findViewById(R.id.holoCircularProgressBar1);
        // The ring is read after 2 s of looper time and must show the unused share, 1 − 300/1000 =
        // 0.7.
        assertTrue(AppRun.waitFor(() -> text(root, R.id.usercase).equals("300.0M"), 5000));
        AppRun.advance(2000);
        assertEquals(0.7f, ring.getProgress(), 1e-6);
        assertEquals("/1.0G", text(root, R.id.totle));
        assertEquals(main.getString(R.string.current_month_flow) + "300.0M", text(root, R.id.current_flow));
        assertEquals("1G a month", AppConstant.TariffDetilList.get(0).getTitle());
        assertEquals(main.getString(R.string.mysetting_fm) + "89.5", text(root, R.id.fm_number));

        // The operator name arriving within 10 s marks the box status as applied; after another 2
        // s the ring must read 1 − 350/1000 = 0.65.
        assertTrue(AppRun.waitFor(() -> text(root, R.id.operators).equals("China Mobile"), 10000));
        assertEquals("350.0M", text(root, R.id.usercase));
        assertEquals(main.getString(R.string.enter_devices, 2), text(root, R.id.access_num));
        assertEquals(R.drawable.signal4, icon(root, R.id.signal));
        AppRun.advance(2000);
        assertEquals(0.65f, ring.getProgress(), 1e-6);

        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(0);
        AppRun.waitFor(() -> false, 100);
        Spinner channels = main.findViewById(R.id.fm_channel);
        // A touch down reaches the spinner before its selection moves to position 1, which must
        // set FM to 93.5 within 5 s.
        channels.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        channels.setSelection(1);
        assertTrue(AppRun.waitFor(() -> text(root, R.id.fm_number).equals(main.getString(R.string.mysetting_fm) + "93.5"), 5000));
    }

    @Test
    public void aQuickPauseAndResumeLeavesOneStatusPoll() throws Exception {
        TabRun.bind();
        MainFragmentActivity main = open(null);
        opened.get(0).pause().resume();
        // updateTimes is private, so it is read by reflection; Thread.sleep pumps no looper, so
        // during the 8 s only background threads move on, and a pause then an immediate resume
        // must leave the count at 1.
        Field polls = IndexFrag.class.getDeclaredField("updateTimes");
        polls.setAccessible(true);
        Thread.sleep(8000);
        assertEquals(1, polls.getInt(home(main)));
    }

    @Test
    public void threeMissedPollsShowTheBannerThatOpensWifiSettings() throws Exception {
        TabRun.bind();
        // With box.off set the polls fail; the banner starts GONE and must turn VISIBLE within 25
        // s of wall time, the signal icon dropping to signal0 and the device count to 0.
        server.box.off = true;
        View root = home(open(null)).getView();
        View banner = root.findViewById(R.id.no_net_unconnection_prompt_lay);
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(AppRun.waitFor(() -> banner.getVisibility() == View.VISIBLE, 25000));
        assertEquals(R.drawable.signal0, icon(root, R.id.signal));
        assertEquals(root.getContext().getString(R.string.enter_devices, 0), text(root, R.id.access_num));
        // Only ACTION_DOWN is sent, so the banner must react to the touch itself; it must ask for
        // the system Wi-Fi settings.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("android.settings.WIFI_SETTINGS", AppRun.nextStarted().getAction());
    }

    @Test
    public void musicPlayerInTheSlidingPanel() throws Exception {
        // External storage moves to a fresh temp dir under target, so the only songs found are the
        // two written here, with a 40×30 JPEG cover.jpg beside them.
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "sdcard"));
        File one = MusicFragmentTest.wav("Music/one.wav", 3);
        MusicFragmentTest.wav("Music/two.wav", 3);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(one.getParentFile(), "cover.jpg"));
        MainFragmentActivity main = open(null);
        IndexFrag index = home(main);
        View root = index.getView();
        // A route for the box is added before the play service is awaited; the first play click
        // must select it.
        MediaRouter router = MediaRouter.getInstance(main);
        MediaRouter.RouteInfo box = new MediaRouter.RouteInfo("uuid:box", "Car box");
        router.addRoute(box);
        assertTrue(AppRun.waitFor(() -> index.mMediaRouterPlayService != null, 5000));
        MediaRouterPlayService player = index.mMediaRouterPlayService;

        root.findViewById(R.id.music_player_add_music).performClick();
        Dialog folders = ShadowDialog.getLatestDialog();
        ListView list = folders.findViewById(R.id.music_Path_list);
        // The folder list is read after 100 ms of looper time; row 1 must be the songs' folder,
        // and confirming it stores true under that path in SharedCache and loads song one.
        AppRun.advance(100);
        View row = list.getChildAt(1);
        assertEquals(one.getParent(), text(row, R.id.music_item_music_path));
        row.performClick();
        folders.findViewById(R.id.confirm).performClick();
        assertTrue(SharedCache.getBoolean(main, one.getParent()));
        assertEquals("one", text(root, R.id.music_player_song_name));

        View play = root.findViewById(R.id.music_player_play), playIcon = root.findViewById(R.id.music_player_play_src);
        // Play starts on the box route; 2.5 s of looper time gives progress 2 and 0:02 of 0:03, so
        // elapsed time is shown in whole seconds, 2500 ms truncating to 2.
        play.performClick();
        assertEquals(box, player.getCurrentRoute());
        assertEquals(main.getString(R.string.pause), playIcon.getContentDescription());
        AppRun.advance(2500);
        assertEquals(2, ((ProgressBar) root.findViewById(R.id.music_progress_bar)).getProgress());
        assertEquals("0:02", text(root, R.id.music_play_time));
        assertEquals("0:03", text(root, R.id.music_all_time));
        assertTrue(root.findViewById(R.id.music_player_play_bg).getBackground() instanceof BitmapDrawable);

        play.performClick();
        assertEquals(main.getString(R.string.play), playIcon.getContentDescription());
        root.findViewById(R.id.music_player_next).performClick();
        AppRun.advance(100);
        assertEquals("two", text(root, R.id.music_player_song_name));
        root.findViewById(R.id.music_player_pre).performClick();
        AppRun.advance(100);
        assertEquals("one", text(root, R.id.music_player_song_name));
        // One click moves the saved play mode from the default 0 to 1, shown by the play_one icon;
        // a list item click at position 1 then plays song two.
        root.findViewById(R.id.music_player_mode).performClick();
        assertEquals(1, main.getSharedPreferences("shared_preferences_play_mode", Context.MODE_PRIVATE)
                .getInt("shared_preferences_play_mode_key", 0));
        assertEquals(R.drawable.play_one, icon(root, R.id.music_player_mode));
        ((ListView) root.findViewById(R.id.music_listView)).performItemClick(null, 1, 1);
        AppRun.advance(100);
        assertEquals("two", text(root, R.id.music_player_song_name));

        // A second route makes the route dialog list two; choosing position 1 moves the player to
        // it, and song one is shown again after 100 ms.
        MediaRouter.RouteInfo room = new MediaRouter.RouteInfo("uuid:room", "Living room");
        router.addRoute(room);
        AppRun.advance(100);
        root.findViewById(R.id.swith_network).performClick();
        ListView routes = ShadowDialog.getLatestDialog().findViewById(R.id.select_route_listView);
        assertEquals(2, routes.getCount());
        routes.performItemClick(null, 1, 1);
        assertEquals(room, player.getCurrentRoute());
        AppRun.advance(100);
        assertEquals("one", text(root, R.id.music_player_song_name));
        router.removeRoute(room);
        router.removeRoute(box);
        AppRun.advance(100);
    }

    @Test
    public void alarmFromAPushAndFromTheNotification() throws Exception {
        // A "json" extra naming the box's mifi_id opens the screen as a push would: the alarm
        // dialog is showing and the alarm icon visible right after setup.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class)
                .putExtra("json", "{\"mifi_id\":\"" + server.box.mifiId + "\"}");
        MainFragmentActivity main = open(push);
        View root = home(main).getView();
        Dialog alarm = ShadowDialog.getLatestDialog();
        assertTrue(alarm.isShowing());
        View alarmIcon = root.findViewById(R.id.show_alarm);
        assertEquals(View.VISIBLE, alarmIcon.getVisibility());
        // Track closes the dialog and moves the pager to item 2; the icon then reopens the same
        // dialog object.
        alarm.findViewById(R.id.track).performClick();
        assertFalse(alarm.isShowing());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

        alarmIcon.performClick();
        assertTrue(alarm.isShowing());
        // close_alarm also hides the icon and clears the push flag, read with default true so a
        // missing key fails the assert too.
        alarm.findViewById(R.id.close_alarm).performClick();
        assertFalse(alarm.isShowing());
        assertEquals(View.GONE, alarmIcon.getVisibility());
        SharedPreferences pushes = main.getSharedPreferences("shared_preferences_push", Context.MODE_PRIVATE);
        assertFalse(pushes.getBoolean("shared_preferences_is_push_key", true));

        // showNotification posts id 0 titled with the warning string and flagged no-clear; its
        // saved content intent is then opened as a second screen.
        home(main).showNotification();
        ShadowNotificationManager notices = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notice = notices.getNotification(0);
        assertEquals(main.getString(R.string.warning), shadowOf(notice).getContentTitle());
        assertTrue((notice.flags & Notification.FLAG_NO_CLEAR) != 0);
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        // new Intent(tap) copies the saved intent, so that screen's changes to its copy leave tap
        // as it was for the redelivery at the end.
        MainFragmentActivity again = open(new Intent(tap));
        // Opening from the notification must cancel it and show a dialog with the icon visible;
        // once close_alarm_dialog hides it, a pause and resume of that screen must not bring it
        // back.
        assertNull(notices.getNotification(0));
        AppRun.waitFor(() -> false, 100);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals(View.VISIBLE, home(again).getView().findViewById(R.id.show_alarm).getVisibility());
        shown.findViewById(R.id.close_alarm_dialog).performClick();
        assertFalse(shown.isShowing());
        opened.get(1).pause().resume();
        AppRun.waitFor(() -> false, 100);
        assertFalse(shown.isShowing());

        // The first screen gets tap through onNewIntent between pause and resume, the order in
        // which the framework redelivers an intent, and must show a dialog again.
        opened.get(0).pause().newIntent(tap).resume();
        AppRun.waitFor(() -> false, 100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
