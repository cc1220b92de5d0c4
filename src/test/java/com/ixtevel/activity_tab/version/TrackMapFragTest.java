/*
 * Drives the track-map tab end to end against a stub server seeded with trips on two days. It
 * checks that the newest day is drawn first and that picking an older day redraws the route. It
 * also checks that a day with no trips clears the map and shows a toast, and that deleting a day
 * removes it from both the list and the server. Map mode must swap touch handling between the map
 * and the pager, and a rebuilt map page must draw again with usable icons. The helpers read
 * private map state by field name, so the assertions depend on those names.
 */
package com.ixtevel.activity_tab.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackMapFragTest {

    /**
     * Each test instance seeds trips into this server and later reads back the trips that remain.
     */
    private final StubServer server = AppRun.server();

    /**
     * Parses in the default time zone and returns Unix seconds; e.g. "2024-05-01 08:00" gives that
     * local instant divided down from milliseconds.
     */
    static long seconds(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 1000;
    }

    /** A drive on each of two days: three points on 1 May, two on 2 May. */
    static void twoDays(StubServer server, String mifiId) throws Exception {
        // Each point is {latitude, longitude, time in seconds}, so offsets such as +300 are five
        // minutes.
        long may1 = seconds("2024-05-01 08:00"), may2 = seconds("2024-05-02 09:00");
        // The 1 May trip starts at latitude 30.0 and ends at 30.1 with three points.
        server.addTrip(mifiId, "A", "B", new double[]{30.0, 120.0, may1}, new double[]{30.05, 120.02, may1 + 300},
                new double[]{30.1, 120.04, may1 + 600});
        // The 2 May trip has two points, at latitudes 31.0 and 31.1, ten minutes apart.
        server.addTrip(mifiId, "C", "D", new double[]{31.0, 121.0, may2}, new double[]{31.1, 121.1, may2 + 600});
    }

    /**
     * The MapView is the first child of the bmapView container, not the container itself.
     */
    static BaiduMap map(View root) {
        return ((MapView) ((ViewGroup) root.findViewById(R.id.bmapView)).getChildAt(0)).getMap();
    }

    /**
     * Unchecked read of a private field; the type comes from the assignment target, so a wrong
     * target fails with a ClassCastException where the value is used.
     */
    static <T> T field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    static double latitude(Object overlay) {
        return ReflectionHelpers.<LatLng>getField(overlay, "position").latitude;
    }

    /**
     * Builds every row fresh from the adapter with no recycled view, so it reflects the adapter's
     * data even before the ListView has laid out rows.
     */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.date)).getText().toString());
        }
        return out;
    }

    @Test
    public void daysTracksDatePickerDeleteAndMapMode() throws Exception {
        // Trips are seeded before the tab is bound so the first load sees both days.
        twoDays(server, server.box.mifiId);
        TabRun.bind();
        MainFragmentActivity main = TabRun.shell();
        TabHost tabs = main.findViewById(R.id.tabhost);
        // Tab 2 holds the track map; the fragment is then found by type, and get() throws if none
        // was added.
        tabs.setCurrentTab(2);
        Fragment fragment = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TrackMapFrag).findFirst().get();
        View root = fragment.getView();
        TextView day = root.findViewById(R.id.track_date_tv);
        String showing = main.getString(R.string.current_show);
        // The list is captured once and asserted on again after each redraw, so the map is
        // expected to clear and refill this same list rather than replace it.
        List<Object> overlays = field(map(root), "overlays");
        // The label first shows the newest day, 2024-05-02.
        assertTrue(AppRun.waitFor(() -> day.getText().toString().equals(showing + "2024-05-02"), 5000));
        // Three overlays: start marker, end marker, then the polyline, in that order.
        assertEquals(3, overlays.size());
        assertEquals(R.drawable.start, (int) field(field(overlays.get(0), "icon"), "resourceId"));
        assertEquals(31.0, latitude(overlays.get(0)), 1e-9);
        assertEquals(R.drawable.end, (int) field(field(overlays.get(1), "icon"), "resourceId"));
        assertEquals(31.1, latitude(overlays.get(1)), 1e-9);
        assertEquals(2, ((List<?>) field(overlays.get(2), "points")).size());
        MapStatus centre = field(map(root), "status");
        // The centre latitude 31.05 is the midpoint of the start 31.0 and the end 31.1.
        assertEquals(31.05, centre.target.latitude, 1e-9);
        assertEquals(13f, centre.zoom, 0);

        View listIcon = root.findViewById(R.id.track_list_iv);
        ListView days = root.findViewById(R.id.track_list);
        listIcon.performClick();
        assertTrue(AppRun.waitFor(() -> days.getVisibility() == View.VISIBLE, 5000));
        // Days are listed newest first, followed by a row for choosing a date.
        assertEquals(List.of("2024-05-02", "2024-05-01", main.getString(R.string.me_select_date)), rows(days));
        // The list hides at once, while the redraw arrives later and is awaited.
        days.performItemClick(null, 1, 1);
        assertEquals(View.GONE, days.getVisibility());
        // The redraw is detected by the start marker moving to 30.0, the first point of 1 May,
        // whose polyline has all three points.
        assertTrue(AppRun.waitFor(() -> overlays.size() == 3 && latitude(overlays.get(0)) == 30.0, 5000));
        assertEquals(3, ((List<?>) field(overlays.get(2), "points")).size());
        assertEquals(showing + "2024-05-01", day.getText().toString());

        listIcon.performClick();
        assertTrue(AppRun.waitFor(() -> days.getVisibility() == View.VISIBLE, 5000));
        // Position 2 is the choose-a-date row, which opens a DatePickerDialog.
        days.performItemClick(null, 2, 2);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 4 selects May and the date is 3 May, which has no trips.
        picker.updateDate(2024, 4, 3);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        String none = main.getString(R.string.linenotexist);
        // With no trip the label still moves to the chosen day and the overlays are cleared.
        assertTrue(AppRun.waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(showing + "2024-05-03", day.getText().toString());
        assertTrue(overlays.isEmpty());

        listIcon.performClick();
        assertTrue(AppRun.waitFor(() -> days.getVisibility() == View.VISIBLE, 5000));
        // The delete control on the 2024-05-01 row is clicked on a fresh row view; in this flow
        // the dialog's negative button is the one that performs the delete.
        days.getAdapter().getView(1, null, days).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        String deleted = main.getString(R.string.delete_success);
        assertTrue(AppRun.waitFor(() -> deleted.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(List.of("2024-05-02", main.getString(R.string.me_select_date)), rows(days));
        // The server drops the deleted day's trip and keeps only the 2 May trip.
        assertEquals(1, server.devices.get(server.box.mifiId).trips.size());

        ViewPager pager = main.findViewById(R.id.pager);
        // A down event at (1,1) probes whether the pager accepts touches.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        Object ui = map(root).getUiSettings();
        // Map scrolling is off outside map mode.
        assertFalse(field(ui, "scroll"));
        // Map mode turns map scrolling on, and the pager then refuses touches so drags move the
        // map.
        root.findViewById(R.id.switch_map_iv).performClick();
        assertEquals(main.getString(R.string.open_map_mode), ShadowToast.getTextOfLatestToast());
        assertTrue(field(ui, "scroll"));
        assertFalse(pager.onTouchEvent(down));
        // Back leaves map mode: the pager sits on item 1, scrolling is off and the pager takes
        // touches again.
        root.findViewById(R.id.back).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(field(ui, "scroll"));
        assertTrue(pager.onTouchEvent(down));

        tabs.setCurrentTab(0); // the map's page is let go and then made again on the same fragment
        // A condition that is never true just lets 100 ms pass so the page can be released.
        AppRun.waitFor(() -> false, 100);
        tabs.setCurrentTab(2);
        View again = fragment.getView();
        assertNotSame(root, again);
        List<Object> redrawn = field(map(again), "overlays");
        // The new view must redraw all three overlays on its own map.
        assertTrue(AppRun.waitFor(() -> redrawn.size() == 3, 5000));
        // The marker icons must still be unrecycled after the earlier page was released.
        assertFalse(field(field(redrawn.get(0), "icon"), "recycled"));
        assertFalse(field(field(redrawn.get(1), "icon"), "recycled"));
    }
}
