/*
 * Checks the guide screen across two launches with the same intent: three pages whose last one,
 * when clicked, starts SetPasswordActivity and finishes the guide, then a second launch that goes
 * straight to MainFragmentActivity and finishes at once. The second launch relies on state the
 * first one saved, so the order inside the test matters.
 */
package com.ixtevel.activity_tab.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.car.wifi.AppRun;
import com.car.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeadActivityTest {

    @Test
    public void guideShowsThreePagesAndTheLastLeadsOnOnlyTheFirstTime() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LeadActivity.class).putExtra("bindStatue", true);
        LeadActivity lead = (LeadActivity) AppRun.launch(start);
        ViewPager pager = lead.findViewById(R.id.recommendViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        AppRun.waitFor(() -> false, 100);
        View last = null;
        // The last child with a click listener is taken as the final page; if none had one, last
        // stays null and the click throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) last = pager.getChildAt(i);
        }
        last.performClick();
        assertEquals(SetPasswordActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        assertTrue(lead.isFinishing());

        LeadActivity again = (LeadActivity) AppRun.launch(start);
        assertEquals(MainFragmentActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
