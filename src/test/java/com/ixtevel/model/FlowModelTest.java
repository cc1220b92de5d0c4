/*
 * Checks that FlowModel.getData loads the tariff list from the stub server in the background and
 * keeps it in the static AppConstant.TariffDetilList. The first call finds no list and returns
 * null, the list must appear within five seconds, and a second call must return that same list
 * object rather than load again.
 */
package com.ixtevel.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.car.wifi.AppRun;
import com.car.wifi.stub.StubServer;
import com.ixtevel.loaddataservice.LoadDataService;
import com.ixtevel.util.AppConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FlowModelTest {

    @Test
    public void tariffsAreLoadedOnceAndKept() {
        StubServer server = AppRun.server();
        Map<String, Object> tariff = new HashMap<String, Object>();
        tariff.put("id", 3);
        tariff.put("title", "2G a month");
        tariff.put("url", server.cloudUrl() + "/html/purchase_0.html");
        tariff.put("image", "");
        tariff.put("introduction", "2G of data for 30 days");
        server.tariffs.add(tariff);
        // Clears the static list so that a list left by an earlier test in the same process cannot
        // satisfy the wait below.
        AppConstant.TariffDetilList = null;
        Context context = RuntimeEnvironment.getApplication();
        assertNull(FlowModel.getData(context, new LoadDataService(context)));
        // Waits up to 5000 ms, because the list is filled after getData has already returned.
        assertTrue(AppRun.waitFor(() -> AppConstant.TariffDetilList != null, 5000));
        assertEquals("2G a month", AppConstant.TariffDetilList.get(0).getTitle());
        assertSame(AppConstant.TariffDetilList, FlowModel.getData(context, new LoadDataService(context)));
    }
}
