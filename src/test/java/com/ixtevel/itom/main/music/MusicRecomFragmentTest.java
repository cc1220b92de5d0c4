/*
 * Checks the recommended-apps list under the Music tab on a bound box: it has three entries, two
 * music apps and a help page. An app that is missing is offered for download through a confirm
 * dialog and a view intent, while an installed one only records a user behavior and starts
 * nothing. The help entry opens the help screen, whose AUX tab selects its pager page.
 */
package com.ixtevel.itom.main.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.ixtevel.database.BehaviorDao;
import com.ixtevel.itom.MainActivity;
import com.ixtevel.itom.MainActivityTest;
import com.ixtevel.itom.volleyrequest.UserBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MusicRecomFragmentTest {

    @Test
    public void recommendedAppsAndHelp() throws Exception {
        AppRun.server();
        MainActivity main = MainActivityTest.openBound("13950000201").get();
        main.findViewById(R.id.music_center).performClick();
        main.findViewById(R.id.recommend_layout).performClick();
        // Takes the intent already started while opening the tab, so the null check further down
        // concerns only the list clicks.
        AppRun.nextStarted();
        ListView apps = main.findViewById(R.id.recom_list);
        assertEquals(3, apps.getCount());
        assertTrue(AppRun.texts(main).containsAll(Arrays.asList(main.getString(R.string.kugo_music),
                main.getString(R.string.music_baidu), main.getString(R.string.music_help))));

        // The first app is not installed, so a confirm dialog appears; its positive button starts
        // a view intent for the download page.
        apps.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent download = AppRun.awaitStarted(3000);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://download.kugou.com/download/kugou_android", download.getDataString());

        // Registering this package name with the shadow package manager makes the second entry
        // count as installed.
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.ting.mp3.android";
        shadowOf(main.getPackageManager()).installPackage(baidu);
        apps.performItemClick(null, 1, 1);
        // Clicking an installed app records a recomMusic behavior for this user in the local
        // behavior store and starts no activity.
        assertTrue(AppRun.waitFor(() -> new BehaviorDao(main).queryBehaviors("13950000201").stream()
                .anyMatch(b -> b.getCode() == UserBehavior.recomMusic), 5000));
        assertEquals(null, AppRun.nextStarted());

        apps.performItemClick(null, 2, 2);
        MusicHelpActivity help = (MusicHelpActivity) AppRun.launch(AppRun.nextStarted());
        assertTrue(AppRun.texts(help).contains(help.getString(R.string.li_help_fm)));
        help.findViewById(R.id.aux_layout).performClick();
        // The condition is never true, so this only lets 300 ms pass for the pager to settle.
        AppRun.waitFor(() -> false, 300);
        assertEquals(MusicHelpActivity.PAGER_AUX, ((ViewPager) help.findViewById(R.id.help_viewpager)).getCurrentItem());
        assertTrue(help.findViewById(R.id.aux_tv).isSelected());
        assertTrue(AppRun.texts(help).contains(help.getString(R.string.li_help_aux)));
    }
}
