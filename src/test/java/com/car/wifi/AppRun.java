/*
 * Helpers that run the app inside Robolectric for the tests and the start command: one shared
 * StubServer whose URLs are exported as system properties, waits that pump the main looper by wall
 * time or by its clock, pickup and launch of the Activities the app asks to start, and the shown
 * texts of a view tree. All state is static and shared by every caller in the same class loader.
 */
package com.car.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.car.wifi.stub.MediaProvider;
import com.car.wifi.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app in Robolectric against the stand-in server: start, wait, follow screens. */
public final class AppRun {
    /**
     * Started lazily by server() and then reused; nothing here stops it.
     */
    private static StubServer server;

    private AppRun() {
    }

    /** Starts the stand-in server once per sandbox and points the cloud and box settings at it; registers the media store stand-in. */
    public static synchronized StubServer server() {
        if (!(ShadowContentResolver.getProvider(Uri.parse("content://media")) instanceof MediaProvider)) {
            Robolectric.setupContentProvider(MediaProvider.class, "media");
        }
        if (server == null) {
            try {
                // The IOException is rethrown unchecked so callers, field initialisers included,
                // need no throws clause.
                server = StubServer.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Set again on every call, even for a reused server; the anchored pattern strips only a
        // trailing segment, so host:port/app becomes host:port.
        System.setProperty("carwifi.cloud", server.cloudUrl().replaceFirst("/app$", ""));
        System.setProperty("carwifi.box", server.boxUrl().replaceFirst("/webapp$", ""));
        return server;
    }

    /** Runs the main looper and lets background work go on until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Due main-looper work, such as results posted back from background threads, runs
            // before each test of the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Moves the main looper's clock on, running what was posted with a delay. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next Activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the app, the clock included, until it starts an Activity; returns its intent or null. */
    public static Intent awaitStarted(long millis) {
        // A one-element array carries the intent out of the lambda; each round moves the looper
        // clock 50 ms, and the first intent found is removed from the queue and returned, so later
        // starts stay queued.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            advance(50);
            next[0] = nextStarted();
            return next[0] != null;
        }, millis);
        return next[0];
    }

    /** Creates, starts and resumes the Activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name a component, whose class is loaded by name; setup() takes the
        // Activity through create, start, postCreate, resume and visible.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the visible TextViews (buttons and edits included), top to bottom. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown() is false when this view or an ancestor isn't visible, so a hidden subtree is
        // skipped whole; empty texts, such as an empty EditText's, are dropped below.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
