/*
 * Opens the About screen from the More tab and checks its pages against the stub cloud. Each info
 * row opens a web page whose URL is built from the cloud address and an English page name, and a
 * loading dialog stays up until the page reports it has finished. The version row shows the app's
 * version next to the box's firmware and uboot versions.
 */
package com.ixtevel.itom.main.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.car.wifi.stub.StubServer;
import com.ixtevel.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private final StubServer server = AppRun.server();

    private AboutActivity openAbout(String phone) throws Exception {
        MoreTab.open(server, phone).findViewById(R.id.about).performClick();
        return (AboutActivity) AppRun.launch(AppRun.nextStarted());
    }

    @Test
    public void aboutPagesLoadFromTheServer() throws Exception {
        AboutActivity about = openAbout("13500000021");
        // Parallel arrays: row i's clickable layout and web view, its page name and the heading
        // that page must contain.
        int[][] rows = {{R.id.function_layout, R.id.function_wv}, {R.id.question_layout, R.id.question_wv},
                {R.id.service_layout, R.id.service_wv}, {R.id.buy_layout, R.id.buy_wv}, {R.id.disclaimer, R.id.disclaaimer_wv}};
        String[] pages = {"function", "FAQ", "contact_android", "purchase", "disclaimer"};
        String[] titles = {"Functions", "FAQ", "Contact us", "Purchase", "Disclaimer"};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i][0]).performClick();
            Activity page = AppRun.launch(AppRun.nextStarted());
            WebView web = (WebView) page.findViewById(rows[i][1]);
            String url = shadowOf(web).getLastLoadedUrl();
            assertEquals(server.cloudUrl() + "/html/" + pages[i] + "_en.html", url);
            // The URL is fetched directly to prove the stub serves a page with the expected
            // heading.
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>" + titles[i] + "</h1>"));
            }
            // The shadow WebView only records the URL, so the test calls onPageFinished itself and
            // checks that this closes the loading dialog.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
            assertFalse(loading.isShowing());
        }
    }

    @Test
    public void versionsOfTheAppAndTheBox() throws Exception {
        AboutActivity about = openAbout("13500000022");
        about.findViewById(R.id.update_layout).performClick();
        // The version screen is launched from the started intent and its texts are searched for
        // the app's and box's versions.
        List<String> texts = AppRun.texts(AppRun.launch(AppRun.nextStarted()));
        assertTrue(texts.contains(Constants.VERSION_NAME));
        assertTrue(texts.contains(server.box.fVer));
        assertTrue(texts.contains(server.box.uVer));
    }
}
