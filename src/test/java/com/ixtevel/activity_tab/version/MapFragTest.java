/*
 * Tests the map fragment on alarm tracks from TrackMapFragTest.twoDays, reading the map's overlays
 * through TrackMapFragTest's reflection helpers field and map. One run covers a push-opened alarm
 * with GPS off, a pause and resume with a location fix, closing the alarm from the map, and
 * picking the older day from the track list.
 */
package com.ixtevel.activity_tab.version;

import static com.ixtevel.activity_tab.version.TrackMapFragTest.field;
import static com.ixtevel.activity_tab.version.TrackMapFragTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapFragTest {

    private final StubServer server = AppRun.server();

    /**
     * Simple class names let the order of overlay kinds be compared to a fixed list.
     */
    private static List<String> kinds(List<Object> overlays) {
        List<String> out = new ArrayList<String>();
        for (Object o : overlays) out.add(o.getClass().getSimpleName());
        return out;
    }

    @Test
    public void fenceAlarmOnTheMapAfterAPauseItsCloseAndADayFromTheList() throws Exception {
        TrackMapFragTest.twoDays(server, server.box.mifiId);
        TabRun.bind();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class)
                .putExtra("json", "{\"mifi_id\":\"" + server.box.mifiId + "\"}");
        // The controller is kept so the test can pause and resume this screen itself.
        ActivityController<MainFragmentActivity> run = Robolectric.buildActivity(MainFragmentActivity.class, push).setup();
        MainFragmentActivity main = run.get();
        View alarmIcon = main.findViewById(R.id.show_alarm);
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
        LocationManager location = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // GPS is off before the fragment is made, which must bring the please_open_gps toast and a
        // location-settings intent.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // A separate MapFrag goes over the content view; detaching and attaching it means the
        // checks below run on a view rebuilt for an instance that already had one.
        Fragment older = Fragment.instantiate(main, MapFrag.class.getName());
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, older).commitNow();
        main.getSupportFragmentManager().beginTransaction().detach(older).commitNow(); // the view made again on the same fragment
        main.getSupportFragmentManager().beginTransaction().attach(older).commitNow();
        View root = older.getView();
        // The map's own list, so its size can be polled and clear() empties it in place.
        List<Object> overlays = field(map(root), "overlays");
        assertTrue(AppRun.waitFor(() -> overlays.size() == 6, 5000));
        // Index 1 is the time label of the newest day, 09:00 here and 08:00 after the older day is
        // picked.
        assertEquals(List.of("DotOptions", "TextOptions", "CircleOptions", "CircleOptions", "DotOptions", "PolylineOptions"), kinds(overlays));
        assertEquals("09:00", field(overlays.get(1), "text"));
        assertEquals(main.getString(R.string.please_open_gps), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, AppRun.nextStarted().getAction());

        run.pause();
        AppRun.waitFor(() -> false, 6500); // the alarm polling sees the pause and ends
        // GPS is then enabled and a fix simulated while paused, and the list emptied so the redraw
        // after resume is counted from zero: the same six kinds plus a MarkerOptions.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2);
        here.setLongitude(121.2);
        shadowOf(location).simulateLocation(here);
        overlays.clear();
        run.resume();
        assertTrue(AppRun.waitFor(() -> overlays.size() == 7, 5000));
        assertEquals(List.of("DotOptions", "TextOptions", "CircleOptions", "CircleOptions", "DotOptions", "PolylineOptions", "MarkerOptions"), kinds(overlays));
        // The marker icon's recycled field must still be false after it is drawn.
        assertFalse(field(field(overlays.get(6), "icon"), "recycled"));

        TextView close = root.findViewById(R.id.close_alarm_tv);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.VISIBLE, alarmIcon.getVisibility());
        // Closing the alarm on the map hides the alarm icon, returns the pager to item 1 and
        // clears the push flag, read with default true.
        close.performClick();
        AppRun.waitFor(() -> false, 100);
        assertEquals(View.GONE, alarmIcon.getVisibility());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertFalse(main.getSharedPreferences("shared_preferences_push", Context.MODE_PRIVATE)
                .getBoolean("shared_preferences_is_push_key", true));

        // The day list shows the two days newest first and a choose-date row; position 1 is the
        // older day, drawn as six overlays with a three-point polyline at index 5.
        root.findViewById(R.id.track_list_iv).performClick();
        ListView days = root.findViewById(R.id.track_list);
        assertTrue(AppRun.waitFor(() -> days.getVisibility() == View.VISIBLE, 5000));
        assertEquals(List.of("2024-05-02", "2024-05-01", main.getString(R.string.me_select_date)), TrackMapFragTest.rows(days));
        days.performItemClick(null, 1, 1);
        assertTrue(AppRun.waitFor(() -> overlays.size() == 6 && "08:00".equals(field(overlays.get(1), "text")), 8000));
        assertEquals(3, ((List<?>) field(overlays.get(5), "points")).size());
        assertEquals(main.getString(R.string.current_show) + "2024-05-01",
                ((TextView) root.findViewById(R.id.track_date_tv)).getText().toString());
    }
}
