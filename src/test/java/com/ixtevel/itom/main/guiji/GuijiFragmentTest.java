/*
 * Drives the Tracks tab of the main activity under Robolectric against the stub server and checks
 * the trip list, its date picker, trip deletion and the local trail store. Each test first binds a
 * fresh user and box, seeds trips for chosen days and hours, and only then builds the activity, so
 * the app starts logged in with that box. It then polls the list through the shared row and text
 * helpers. The stub's box id is shared state: it is captured when the test object is built and
 * written back after every test, because binding a box overwrites it.
 */
package com.ixtevel.itom.main.guiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;
import com.ixtevel.database.TrailDao;
import com.ixtevel.itom.MainActivity;
import com.ixtevel.itom.entity.GuijiItem;
import com.ixtevel.itom.prefs.AppPreferences;
import com.ixtevel.itom.widget.listview.HeaderView;
import com.ixtevel.util.DatePickerDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class GuijiFragmentTest {

    /**
     * The stub server the app talks to; the box object inside it is changed by boundBox and must
     * be restored afterwards.
     */
    private final StubServer server = AppRun.server();
    /**
     * Read at construction, before any test body runs, so restoreBox can put back the id the box
     * had before this test.
     */
    private final String box = server.box.mifiId;

    /** Lets delayed work (Volley's image batch) run before the looper is cleared for the next test. */
    @After
    public void restoreBox() {
        // The clock is advanced before the id is restored, so pending delayed work still runs
        // while the test's own box id is in place.
        AppRun.advance(1000);
        server.box.mifiId = box;
    }

    /** A logged-in user whose own box (its own id, no trips yet) answers the app. */
    static void boundBox(StubServer server, String phone, String mifiId) {
        // Registers the user with a token, a device with the given id owned by that user, and
        // makes the box answer as that device. It also stores the login and mifi_id in the app's
        // preferences, so MainActivity starts already logged in and bound to that box.
        Application app = RuntimeEnvironment.getApplication();
        StubServer.User u = new StubServer.User(phone, "abc123");
        u.token = "t" + phone;
        u.mifiId = mifiId;
        server.users.put(phone, u);
        // The device reuses the box's imsi and iccid, so only the id and owner differ from the
        // default box.
        StubServer.Device d = new StubServer.Device(mifiId, server.box.imsi, server.box.iccid);
        d.owner = phone;
        server.devices.put(mifiId, d);
        server.box.mifiId = mifiId;
        AppPreferences.saveLogin(app, phone, "abc123", u.token);
        AppPreferences.getMifiPrefs(app).edit().putString("mifi_id", mifiId).commit();
    }

    /** A 0.1 degree (11.12 km) trip north that starts at the hour of the day a number of days before today. */
    static StubServer.Trip trip(StubServer server, String mifiId, String from, String to, int daysAgo, int hour) {
        // Starts at hour:00:00 on the date daysAgo days back; for example, hour 6 and daysAgo 0
        // give today at 06:00.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Seconds since the epoch; the three points follow at +0, +900 and +1800 s, so every trip
        // lasts 30 minutes (06:00 to 06:30 for hour 6).
        long t = c.getTimeInMillis() / 1000;
        return server.addTrip(mifiId, from, to, new double[]{30.0, 120.0, t}, new double[]{30.05, 120.0, t + 900},
                new double[]{30.1, 120.0, t + 1800});
    }

    static MainActivity trackTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.map_center).performClick();
        return main;
    }

    static int rows(ListView list) {
        // The adapter count includes the header and footer views, so both are taken off; an
        // adapter holding one header, five trips and one footer gives 7 - 1 - 1 = 5.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static String day(int daysAgo) {
        // Whole days of 86,400,000 ms are taken off the current time, so a negative argument gives
        // a future date: day(-1) is tomorrow, which the tests use as the bound for trail queries.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    /** The shown row at this position of the trips (the header not counted). */
    static View row(ListView list, int i) {
        // getChildAt counts only the views on screen, so the first visible position is subtracted
        // after the header offset is added.
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void pick(Calendar c) {
        // Expects the latest dialog to be the DatePickerDialog that the right title button opens;
        // the date is changed without being confirmed.
        DatePicker date = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDate();
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void tripsOfADay() throws Exception {
        boundBox(server, "13800000601", "861000000000601");
        // Six trips today, starting from 01:00 through 06:00, one more than the list's first page
        // shows.
        for (int h = 1; h <= 6; h++) {
            trip(server, "861000000000601", "Start" + h, "End" + h, 0, h);
        }
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as on a phone, where the screen is touched
        MainActivity main;
        // While this block holds the server's monitor, stub code synchronized on the same object
        // cannot answer, so bound can be read as false before any reply arrives.
        synchronized (server) { // the box check answers only once the Tracks page is built
            main = trackTab();
            assertFalse(main.bound);
        }
        assertEquals(main.getString(R.string.guiji_today), main.getLeftButton().getText().toString());
        ListView list = main.findViewById(R.id.lv_guijis);
        // Only five of the six trips are loaded at first, newest first, so the 06:00 trip is the
        // first row.
        assertTrue(AppRun.waitFor(() -> rows(list) == 5, 5000));
        View first = row(list, 0);
        assertEquals("Start6", text(first, R.id.tv_start_loc));
        assertEquals("End6", text(first, R.id.tv_end_loc));
        assertEquals("06:00", text(first, R.id.tv_start_time));
        assertEquals("06:30", text(first, R.id.tv_end_time));
        // The trip covers 0.1 degree of latitude, which the row shows as 11.12KM.
        assertEquals("11.12KM", text(first, R.id.tv_distance));
        assertEquals(day(0), text(first, R.id.tv_selected_time));
        ImageView thumb = first.findViewById(R.id.iv_map);
        // The map thumbnail arrives later, so each poll advances the clock by 100 ms and checks
        // for the 200-pixel-wide bitmap.
        assertTrue(AppRun.waitFor(() -> {
            AppRun.advance(100);
            return ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 200;
        }, 5000));
        TrailDao store = new TrailDao(main);
        // The loaded trips are also saved in the local trail store; five rows dated up to tomorrow
        // must appear there.
        assertTrue(AppRun.waitFor(() -> store.queryTrails(day(-1), "ch").size() == 5, 5000));

        // The last adapter view is the footer; clicking it loads the next page, bringing the sixth
        // trip in at adapter position 6 because the header holds position 0.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        assertTrue(AppRun.waitFor(() -> rows(list) == 6, 5000));
        assertEquals("Start1", ((GuijiItem) list.getAdapter().getItem(6)).getBeginPosition());
    }

    @Test
    public void anEarlierDayFromThePickerNoFutureDay() throws Exception {
        boundBox(server, "13800000602", "861000000000602");
        // One trip three days back and one today, so picking an earlier day has a trip to land on.
        trip(server, "861000000000602", "Home", "Office", 3, 8);
        trip(server, "861000000000602", "Office", "Home", 0, 1);
        MainActivity main = trackTab();
        ListView list = main.findViewById(R.id.lv_guijis);
        assertTrue(AppRun.waitFor(() -> rows(list) == 2, 5000));

        main.getRightButton().performClick();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        // Tomorrow is picked first; the assertion below shows the picker keeps today's day of
        // month, so future days cannot be chosen.
        pick(c);
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDate().getDayOfMonth());
        // Tomorrow minus two days is yesterday, which has no trip; after confirming, the list
        // shows the trip from three days back with that day's date.
        c.add(Calendar.DATE, -2);
        pick(c);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(AppRun.waitFor(() -> rows(list) == 1 && text(row(list, 0), R.id.tv_start_loc).equals("Home"), 5000));
        assertEquals(day(3), text(row(list, 0), R.id.tv_selected_time));
        // The pro hint appears once a day with trips is shown; anEmptyDay checks that it is absent
        // when no trip is found.
        assertTrue(AppRun.texts(main).contains(main.getString(R.string.track_record_pro)));
    }

    @Test
    public void anEmptyDay() throws Exception {
        boundBox(server, "13800000603", "861000000000603");
        // The only trip is today, so picking yesterday leaves nothing to show.
        trip(server, "861000000000603", "Bridge", "Tower", 0, 1);
        MainActivity main = trackTab();
        ListView list = main.findViewById(R.id.lv_guijis);
        assertTrue(AppRun.waitFor(() -> rows(list) == 1, 5000));

        main.getRightButton().performClick();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        pick(c);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(AppRun.waitFor(() -> rows(list) == 0, 5000));
        // An empty day shows the empty view instead of rows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_list_view).getVisibility());
        assertFalse(AppRun.texts(main).contains(main.getString(R.string.track_record_pro)));
    }

    @Test
    public void deleteATrip() throws Exception {
        boundBox(server, "13800000604", "861000000000604");
        StubServer.Trip kept = trip(server, "861000000000604", "Park", "Lake", 0, 1);
        // The 02:00 trip sorts first and is the one deleted through the first row's trash button.
        trip(server, "861000000000604", "Lake", "Park", 0, 2);
        MainActivity main = trackTab();
        ListView list = main.findViewById(R.id.lv_guijis);
        TrailDao store = new TrailDao(main);
        assertTrue(AppRun.waitFor(() -> rows(list) == 2 && store.queryTrails(day(-1), "ch").size() == 2, 5000));

        row(list, 0).findViewById(R.id.iv_trash).performClick();
        assertTrue(AppRun.waitFor(() -> rows(list) == 1, 5000));
        assertEquals("Park", text(row(list, 0), R.id.tv_start_loc));
        // Deleting removes the trip on the server as well as in the list and the local store,
        // leaving only the 01:00 trip.
        assertEquals(1, server.devices.get("861000000000604").trips.size());
        assertEquals(kept, server.devices.get("861000000000604").trips.get(0));
        assertEquals(1, store.queryTrails(day(-1), "ch").size());
        assertEquals(kept.id, store.queryTrails(day(-1), "ch").get(0).getId());
    }

    @Test
    public void theLocalCopyStaysWhenTheCloudRefuses() throws Exception {
        boundBox(server, "13800000605", "861000000000605");
        // The device is given to another phone, so the cloud refuses this user's trip requests.
        server.devices.get("861000000000605").owner = "13800000699";
        // A trail saved straight into the local store, starting a minute ago, with an image URL
        // served by the stub.
        GuijiItem saved = new GuijiItem();
        saved.setId("saved1");
        saved.setBeginPosition("Saved");
        saved.setImageURL(server.cloudUrl() + "/trailInfo/image/saved1.png");
        saved.setBeginTime(System.currentTimeMillis() / 1000 - 60);
        new TrailDao(RuntimeEnvironment.getApplication()).saveTrails(RuntimeEnvironment.getApplication(),
                Collections.singletonList(saved));
        MainActivity main = trackTab();
        ListView list = main.findViewById(R.id.lv_guijis);
        // Adapter position 0 is the pull-to-refresh header; waiting for its refresh to end makes
        // sure the failed cloud load has finished before the row is read.
        HeaderView header = (HeaderView) list.getAdapter().getView(0, null, list);
        assertTrue(AppRun.waitFor(() -> rows(list) == 1 && !header.isRefreshing(), 5000));
        // The refused cloud request leaves the locally saved trail in the list.
        assertEquals("Saved", text(row(list, 0), R.id.tv_start_loc));
    }
}
