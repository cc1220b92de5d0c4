/*
 * Opens the day's only trip from the track list in DetailMapActivity and checks how it is drawn.
 * The default language uses the Baidu map and English uses the Google map, and a trip with no
 * points draws nothing on either. Binding, trip seeding and row access reuse static helpers from
 * GuijiFragmentTest. The language is set both in Constants.language and in the "languageselect"
 * preference, and both are reset after each test.
 */
package com.ixtevel.itom.main.guiji;

import static com.ixtevel.itom.main.guiji.GuijiFragmentTest.boundBox;
import static com.ixtevel.itom.main.guiji.GuijiFragmentTest.row;
import static com.ixtevel.itom.main.guiji.GuijiFragmentTest.rows;
import static com.ixtevel.itom.main.guiji.GuijiFragmentTest.trackTab;
import static com.ixtevel.itom.main.guiji.GuijiFragmentTest.trip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ixtevel.itom.MainActivity;
import com.ixtevel.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailMapActivityTest {

    private final StubServer server = AppRun.server();
    /**
     * The server's box id at construction, which the cleanup puts back after each test.
     */
    private final String box = server.box.mifiId;

    /** Lets delayed work (Volley's image batch) run before the looper is cleared for the next test. */
    @After
    public void restore() {
        AppRun.advance(1000);
        // Constants.language is static and would carry over, so it is reset along with the box id
        // and the next test starts in the default language.
        server.box.mifiId = box;
        Constants.language = "";
    }

    private static <T> T field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    /**
     * Opens the trip with its points intact.
     */
    private DetailMapActivity openFirstTrip(String phone, String mifiId) throws Exception {
        return openFirstTrip(phone, mifiId, false);
    }

    /** Opens the only trip of today; with noPoints the cloud holds no points for it when it is opened. */
    private DetailMapActivity openFirstTrip(String phone, String mifiId, boolean noPoints) throws Exception {
        // The trip must be seeded after binding and before the track tab opens, so the list shows
        // exactly one row.
        boundBox(server, phone, mifiId);
        StubServer.Trip trip = trip(server, mifiId, "West", "East", 0, 1);
        MainActivity main = trackTab();
        ListView list = main.findViewById(R.id.lv_guijis);
        assertTrue(AppRun.waitFor(() -> rows(list) == 1, 5000));
        // Points are cleared only after the row has appeared, so the list still shows the trip and
        // only the detail screen's fetch finds no points.
        if (noPoints) {
            trip.points.clear();
        }
        list.performItemClick(row(list, 0), 1, 0);
        // The started intent is launched by hand to get the detail activity.
        return (DetailMapActivity) AppRun.launch(AppRun.nextStarted());
    }

    @Test
    public void tripOnTheBaiduMapInChinese() throws Exception {
        DetailMapActivity detail = openFirstTrip("13800000611", "861000000000611");
        MapView view = detail.findViewById(R.id.bmapView);
        assertEquals(View.VISIBLE, view.getVisibility());
        List<Object> overlays = field(view.getMap(), "overlays");
        // Three overlays: start marker at 30.0, end marker at 30.1, and a polyline with all three
        // points.
        assertTrue(AppRun.waitFor(() -> overlays.size() == 3, 5000));
        assertEquals(R.drawable.start, (int) field(field(overlays.get(0), "icon"), "resourceId"));
        assertEquals(30.0, ((com.baidu.mapapi.model.LatLng) field(overlays.get(0), "position")).latitude, 1e-9);
        assertEquals(R.drawable.end, (int) field(field(overlays.get(1), "icon"), "resourceId"));
        assertEquals(30.1, ((com.baidu.mapapi.model.LatLng) field(overlays.get(1), "position")).latitude, 1e-9);
        assertEquals(3, ((List<?>) field(overlays.get(2), "points")).size());
        com.baidu.mapapi.map.MapStatus status = field(view.getMap(), "status");
        // The centre latitude 30.05 lies midway between the start 30.0 and the end 30.1.
        assertEquals(30.05, status.target.latitude, 1e-9);
        assertEquals(120.0, status.target.longitude, 1e-9);
    }

    @Test
    public void tripOnTheGoogleMapInEnglish() throws Exception {
        // Setting both the static language and the saved preference to "en" makes the screen hide
        // the Baidu map and show the Google map fragment.
        Constants.language = "en";
        RuntimeEnvironment.getApplication().getSharedPreferences("languageselect", Context.MODE_PRIVATE).edit().putString("languageselect", "en").commit();
        DetailMapActivity detail = openFirstTrip("13800000612", "861000000000612");
        assertEquals(View.GONE, detail.findViewById(R.id.bmapView).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_google_map).getVisibility());
        Object map = field(detail.getSupportFragmentManager().findFragmentById(R.id.map), "map");
        List<Object> markers = field(map, "markers");
        // The Google map gets only two markers, for start and end, plus one polyline with the
        // three points.
        assertTrue(AppRun.waitFor(() -> markers.size() == 2, 5000));
        assertEquals(R.drawable.start, (int) field(field(markers.get(0), "icon"), "resourceId"));
        assertEquals(R.drawable.end, (int) field(field(markers.get(1), "icon"), "resourceId"));
        assertEquals(3, ((List<?>) field(((List<?>) field(map, "polylines")).get(0), "points")).size());
        // The camera bounds span the route: southwest latitude 30.0, northeast latitude 30.1.
        LatLngBounds bounds = field(field(map, "camera"), "bounds");
        assertEquals(30.0, bounds.southwest.latitude, 1e-9);
        assertEquals(30.1, bounds.northeast.latitude, 1e-9);
        assertEquals(120.0, bounds.northeast.longitude, 1e-9);
    }

    @Test
    public void aTripWithNoPointsOnBothMaps() throws Exception {
        DetailMapActivity baidu = openFirstTrip("13800000613", "861000000000613", true);
        // A non-null trackPoints shows that the fetch finished; the 100 ms advance then lets any
        // drawing run before the empty check.
        assertTrue(AppRun.waitFor(() -> field(baidu, "trackPoints") != null, 5000));
        AppRun.advance(100);
        assertTrue(((List<?>) field(((MapView) baidu.findViewById(R.id.bmapView)).getMap(), "overlays")).isEmpty());

        Constants.language = "en";
        RuntimeEnvironment.getApplication().getSharedPreferences("languageselect", Context.MODE_PRIVATE).edit().putString("languageselect", "en").commit();
        // The same empty-trip check is repeated in English to cover the Google map.
        DetailMapActivity google = openFirstTrip("13800000614", "861000000000614", true);
        assertTrue(AppRun.waitFor(() -> field(google, "trackPoints") != null, 5000));
        AppRun.advance(100);
        Object map = field(google.getSupportFragmentManager().findFragmentById(R.id.map), "map");
        // No polyline is drawn when the trip has no points.
        assertTrue(((List<?>) field(map, "polylines")).isEmpty());
    }
}
