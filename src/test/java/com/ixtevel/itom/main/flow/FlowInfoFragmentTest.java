/*
 * Tests the data-usage tab of the main screen. It checks the plan total, the remaining data, the
 * dial progress, the operator, the signal icon and the Wi-Fi name drawn from the stub server's
 * device and box. It also checks that the dial does not overrun when usage exceeds the plan, and
 * that polling stops while the activity is paused and resumes afterwards.
 */
package com.ixtevel.itom.main.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;
import android.widget.TextView;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;
import com.ixtevel.itom.MainActivity;
import com.ixtevel.itom.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FlowInfoFragmentTest {

    @Test
    public void dataUsageTabShowsThePlanAndTheBoxStatus() throws Exception {
        StubServer server = AppRun.server();
        StubServer.Device device = server.devices.get(server.box.mifiId);
        // The total is in megabytes, so 2048 is shown as "2G".
        device.total = 2048;
        device.threshold = 90;
        device.usage.clear();
        // The usage is in bytes: 512 << 20 is 512 MB.
        server.addUsage(512L << 20);
        // The box reports 3 connected phones, shown as "3 台".
        server.box.numPhone = 3;
        MainActivity main = MainActivityTest.openBound("13920000001").get();
        TextView total = main.findViewById(R.id.total);
        TextView deviceNum = main.findViewById(R.id.device_num);
        assertTrue(AppRun.waitFor(() -> "2G".equals(total.getText().toString())
                && "3 台".equals(deviceNum.getText().toString()), 5000));
        // 2048 − 512 = 1536 MB remaining, shown as "1.5G".
        assertEquals("1.5G", ((TextView) main.findViewById(R.id.residual_flow)).getText().toString());
        assertEquals(12, (int) ReflectionHelpers.getField(main.findViewById(R.id.dashboard_pan), "progress"));
        assertEquals(main.getString(R.string.CMCC) + " 4G", ((TextView) main.findViewById(R.id.operators)).getText().toString());
        assertEquals(R.drawable.index_xinhao4,
                shadowOf(((ImageView) main.findViewById(R.id.signal)).getDrawable()).getCreatedFromResId());
        assertEquals(server.box.ssid, ((TextView) main.findViewById(R.id.wifi_name)).getText().toString());
    }

    @Test
    public void usedUpPlanFillsTheDialWithoutRunningPastIt() throws Exception {
        StubServer server = AppRun.server();
        StubServer.Device device = server.devices.get(server.box.mifiId);
        device.total = 1024;
        device.usage.clear();
        // 2048 MB is used against a 1024 MB plan, so the remaining figure is clamped to "0M".
        server.addUsage(2048L << 20);
        MainActivity main = MainActivityTest.openBound("13920000002").get();
        TextView residual = main.findViewById(R.id.residual_flow);
        assertTrue(AppRun.waitFor(() -> "0M".equals(residual.getText().toString()), 5000));
        int[] bars = new int[1];
        // Draws the dial onto a 640×640 canvas and counts its rounded-rectangle bars instead of
        // painting them.
        main.findViewById(R.id.dashboard_pan).draw(new Canvas(Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                bars[0]++;
            }
        });
        // The bar count stays at 51 even though usage is twice the plan.
        assertEquals(51, bars[0]);
    }

    @Test
    public void pollingStopsWhileAwayAndRestartsOnReturn() throws Exception {
        StubServer server = AppRun.server();
        StubServer.Device device = server.devices.get(server.box.mifiId);
        device.total = 2048;
        ActivityController<MainActivity> controller = MainActivityTest.openBound("13920000003");
        TextView total = controller.get().findViewById(R.id.total);
        assertTrue(AppRun.waitFor(() -> "2G".equals(total.getText().toString()), 5000));
        // While paused, the server's total changes to 4096.
        controller.pause();
        device.total = 4096;
        // A condition that is never true just lets 12 s of looper time pass, and the label stays
        // "2G", so no poll ran while paused.
        AppRun.waitFor(() -> false, 12000);
        assertEquals("2G", total.getText().toString());
        controller.resume();
        // After resume, the new total appears as "4G".
        assertTrue(AppRun.waitFor(() -> "4G".equals(total.getText().toString()), 5000));
    }
}
