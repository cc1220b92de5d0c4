/*
 * Opens the plan settings from the data tab and edits the plan through its popups. It sets the
 * plan type, the start date, the size with its unit and the warning level, then submits. It checks
 * that the stub server's device holds the new values and that the resumed main screen shows the
 * new total. Popups are reached through the most recently shown PopupWindow, so each helper call
 * must come after the click that opens it.
 */
package com.ixtevel.itom.main.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;
import com.ixtevel.itom.MainActivity;
import com.ixtevel.itom.MainActivityTest;
import com.ixtevel.itom.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingFlowActivityTest {

    private static View popup() {
        // Content of the latest PopupWindow the application shows; stale if no new popup has
        // opened since.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Sets the selected index of the wheel with the given id inside the current popup.
     */
    private static void pick(int wheel, int item) {
        ((WheelView) popup().findViewById(wheel)).setCurrentItem(item);
    }

    @Test
    public void changeThePlan() throws Exception {
        StubServer server = AppRun.server();
        StubServer.Device device = server.devices.get(server.box.mifiId);
        // The same 500 MB total appears as "500M" on the main screen but "500.0M" in settings.
        device.total = 500;
        device.type = "month";
        device.threshold = 90;
        ActivityController<MainActivity> controller = MainActivityTest.openBound("13930000001");
        MainActivity main = controller.get();
        TextView total = main.findViewById(R.id.total);
        assertTrue(AppRun.waitFor(() -> "500M".equals(total.getText().toString()), 5000));
        main.findViewById(R.id.framelayout).performClick();
        // Main is paused as leaving it would do, then the settings activity is launched from the
        // recorded intent.
        controller.pause();
        SettingFlowActivity settings = (SettingFlowActivity) AppRun.launch(AppRun.nextStarted());
        TextView size = settings.findViewById(R.id.package_flow);
        assertTrue(AppRun.waitFor(() -> "500.0M".equals(size.getText().toString()), 5000));

        settings.findViewById(R.id.rl_type_packages).performClick();
        // Wheel item 1 is saved as the type "quarter".
        pick(R.id.wheel_view_wv, 1);
        popup().findViewById(R.id.complete).performClick();
        settings.findViewById(R.id.rl_start_date).performClick();
        // Indices 0 and 0 give month 1, day 1 of the current year.
        pick(R.id.month, 0);
        pick(R.id.day, 0);
        popup().findViewById(R.id.complete).performClick();
        settings.findViewById(R.id.rl_package_flow).performClick();
        ((EditText) popup().findViewById(R.id.flow_info)).setText("3");
        // After the unit is clicked, the entered 3 is taken as gigabytes: the label shows "3G" and
        // the server stores 3072 MB (3 × 1024).
        popup().findViewById(R.id.package_unit).performClick();
        popup().findViewById(R.id.determine).performClick();
        settings.findViewById(R.id.rl_traffic_warning).performClick();
        // Wheel item 6 is saved as a warning threshold of 80.
        pick(R.id.wheel_view_wv, 6);
        popup().findViewById(R.id.complete).performClick();
        assertEquals("3G", size.getText().toString());
        settings.findViewById(R.id.submit).performClick();

        assertTrue(AppRun.waitFor(settings::isFinishing, 5000));
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.set_flow_sucess)));
        assertEquals(3072, device.total, 0);
        assertEquals("quarter", device.type);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "-1-1", device.startDate);
        assertEquals(80, device.threshold);
        // Resuming main restarts its polling, which picks up the new total.
        controller.resume();
        assertTrue(AppRun.waitFor(() -> "3G".equals(total.getText().toString()), 5000));
    }
}
