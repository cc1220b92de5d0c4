/*
 * Opens the about screen from the settings tab's about row and checks that each of its six rows
 * starts its own page, launching every page it reaches so each one must also get through setup
 * without throwing.
 */
package com.ixtevel.activity_tab.version;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.ixtevel.itom.main.set.BuyActivity;
import com.ixtevel.itom.main.set.DisclaimerActivity;
import com.ixtevel.itom.main.set.FunctionActivity;
import com.ixtevel.itom.main.set.QuestionActivity;
import com.ixtevel.itom.main.set.ServiceActivity;
import com.ixtevel.itom.main.set.UpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void rowsOpenTheAboutPagesOfTheCurrentUi() throws Exception {
        AppRun.server();
        SettingFragTest.settings().findViewById(R.id.about).performClick();
        // The about row's click only records a start request; launching that intent by hand gives
        // the screen whose rows are clicked.
        AboutActivity about = (AboutActivity) AppRun.launch(AppRun.nextStarted());
        int[] rows = {R.id.function_layout, R.id.question_layout, R.id.service_layout, R.id.buy_layout,
                R.id.update_layout, R.id.tv1};
        // rows and pages are parallel: row i must open page i, so a row added to one array needs
        // its page at the same index.
        Class<?>[] pages = {FunctionActivity.class, QuestionActivity.class, ServiceActivity.class, BuyActivity.class,
                UpdateActivity.class, DisclaimerActivity.class};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            Intent next = AppRun.nextStarted();
            assertEquals(pages[i].getName(), next.getComponent().getClassName());
            AppRun.launch(next);
        }
    }
}
