/*
 * Drives MusicActivity under Robolectric. It checks the first rows of the list, pulls the list
 * down until it holds twelve rows, and then shows two ways the screen closes: a fast downward
 * swipe across the page, or any key on a fresh instance.
 */
package com.ixtevel.activity_tab.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.ixtevel.itom.main.music.MusicFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

    @Test
    public void listRefreshesToTenAndAFlingDownOrAnyKeyCloses() throws Exception {
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class).setup().get();
        ListView list = music.findViewById(R.id.music_list_lv);
        // Only rows 2 to 4 of the screen's texts are compared, so the two texts before them are
        // not part of the check.
        assertEquals(List.of("haha0", "haha1", "haha2"), AppRun.texts(music).subList(2, 5));
        MusicFragmentTest.pullDown(list);
        // The expected count 1 + 10 + 1 is ten refreshed entries plus two further rows that the
        // list also counts.
        assertTrue(AppRun.waitFor(() -> list.getCount() == 1 + 10 + 1, 5000));

        View page = music.findViewById(R.id.music_layout);
        long t = SystemClock.uptimeMillis();
        // All three events share one down time, and the finger moves along x 100 from y 10 to y
        // 400 within 20 ms, which makes a short fast downward stroke.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(music.isFinishing());

        // A new instance is built because the first one is already finishing, so it could not show
        // the key path.
        MusicActivity again = Robolectric.buildActivity(MusicActivity.class).setup().get();
        assertFalse(again.isFinishing());
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(again.isFinishing());
    }
}
