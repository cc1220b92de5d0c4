/*
 * Launches one Activity against the StubServer, then for start.seconds of wall time keeps the main
 * looper and its clock running, prints each newly shown dialog's texts, and launches by hand every
 * Activity the app asks to start, since Robolectric only records those requests. At the end it
 * prints the last screen and saves a PNG of it.
 */
package com.car.wifi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): runs the manifest's launcher, or the Activity named by
 * -Dstart.activity, follows every screen the app opens, prints each one's class and visible
 * texts (and those of each dialog it shows), and writes a screenshot of the last screen to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun.server();
        String name = System.getProperty("start.activity", "com.ixtevel.itom.LaunchActivity");
        long seconds = Long.getLong("start.seconds", 6);
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        Activity screen = show(AppRun.launch(intent));
        // The loop is bounded by wall time: with about 200 ms of pumping and 200 ms of looper
        // clock per round, the default 6 seconds gives at most about 30 rounds.
        long end = System.currentTimeMillis() + seconds * 1000;
        // The last printed dialog is remembered so one that stays open is printed once; a dialog
        // is printed again only after another one became the latest.
        Dialog shown = null;
        while (System.currentTimeMillis() < end) {
            AppRun.waitFor(() -> false, 200);
            AppRun.advance(200);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("== dialog: " + AppRun.texts(dialog.getWindow().getDecorView()));
            }
            Intent next = AppRun.nextStarted();
            // Implicit intents, such as a settings action, carry no component and are taken from
            // the queue but not followed.
            if (next != null && next.getComponent() != null) {
                screen = show(AppRun.launch(next));
            }
        }
        System.out.println("== last screen: " + screen.getClass().getName() + " " + AppRun.texts(screen.getWindow().getDecorView()));
        screenshot(screen, new File("target/screenshot.png"));
    }

    private static Activity show(Activity activity) {
        // 300 ms of pumping lets work posted by the new screen run before its texts are printed.
        AppRun.waitFor(() -> false, 300);
        System.out.println("== screen: " + activity.getClass().getName());
        for (String text : AppRun.texts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
        return activity;
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A view that was never laid out has zero size, which createBitmap rejects; the floor of 1
        // gives a 1×1 image instead.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }
}
