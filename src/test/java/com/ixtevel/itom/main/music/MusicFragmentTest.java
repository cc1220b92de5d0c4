/*
 * Plays audio files from the phone's external storage through the Music tab onto media routes,
 * using silent WAV files and a cover image written into a temporary storage folder. The test opens
 * a bound main activity, finds the music fragment nested inside the media fragment, adds a route,
 * and waits for the fragment's play service. It then chooses a folder in a picker that refreshes
 * when pulled down, and checks song details, progress, pause, next and previous, play mode, track
 * selection and switching routes while playing. pullDown and wav are public statics, so other
 * tests can build storage and drive refreshable lists the same way.
 */
package com.ixtevel.itom.main.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.media.MediaRouter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.car.wifi.AppRun;
import com.car.wifi.R;
import com.github.nutomic.controldlna.mediarouter.MediaRouterPlayService;
import com.ixtevel.itom.MainActivity;
import com.ixtevel.itom.MainActivityTest;
import com.ixtevel.util.SharedCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

@RunWith(RobolectricTestRunner.class)
public class MusicFragmentTest {

    /** The phone's storage: a fresh folder with no audio files above it (the folder picker walks up from the root). */
    @Before
    public void sdcard() throws Exception {
        // Each test gets a new folder under target, so files from earlier tests never show up in
        // the folder picker.
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "sdcard"));
    }

    /** A silent WAV of the given seconds (8 kHz, 8-bit mono) on the external storage. */
    public static File wav(String path, int seconds) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        // 8000 Hz, 8-bit, mono, signed, little-endian: one byte per frame, so 3 seconds are 24,000
        // zero bytes and the frame count equals the byte count.
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[8000 * seconds]), format,
                8000 * seconds), AudioFileFormat.Type.WAVE, file);
        return file;
    }

    public static void pullDown(ListView list) {
        // Every event shares the same timestamp; only the y position changes.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Moves at y = 60, 160, 260, 360 and 460, idling the main looper after each so the list
        // handles every step before the finger is lifted at 460.
        for (int y = 60; y <= 460; y += 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 460, 0));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void playLocalMusicOnTheBox() throws Exception {
        // Called only to start the stub server; the returned object is not used here.
        AppRun.server();
        File one = wav("Music/one.wav", 3);
        wav("Music/two.wav", 3);
        // A 40 by 30 cover next to one.wav; the album cover width of 40 checked later shows this
        // file was used.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(one.getParentFile(), "cover.jpg"));
        MainActivity main = MainActivityTest.openBound("13950000001").get();
        main.findViewById(R.id.music_center).performClick();
        // The music fragment is a child of the media fragment, so each is found by type in its own
        // fragment manager.
        MediaFragment media = (MediaFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MediaFragment).findFirst().get();
        MusicFragment music = (MusicFragment) media.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MusicFragment).findFirst().get();
        View root = music.getView();
        MediaRouter router = MediaRouter.getInstance(main);
        // The first route added becomes the one the player uses, as the assertion after choosing
        // the folder shows.
        MediaRouter.RouteInfo box = new MediaRouter.RouteInfo("uuid:box", "Car box");
        router.addRoute(box);
        assertTrue(AppRun.waitFor(() -> music.mMediaRouterPlayService != null, 5000));
        MediaRouterPlayService player = music.mMediaRouterPlayService;

        root.findViewById(R.id.music_player_add_music).performClick();
        Dialog folders = ShadowDialog.getLatestDialog();
        ListView list = folders.findViewById(R.id.music_Path_list);
        // The middle term counts folders holding audio (only Music yet); the other two are extra
        // rows around them, with the first folder at child 1.
        assertEquals(1 + 1 + 1, list.getCount());
        // Written after the picker opened, so the new folder only appears once the pull-down
        // refresh rescans storage.
        wav("Podcasts/talk.mp3", 1);
        pullDown(list);
        assertTrue(AppRun.waitFor(() -> list.getCount() == 1 + 2 + 1, 5000));
        View row = list.getChildAt(1);
        assertEquals(one.getParent(), text(row, R.id.music_item_music_path));
        row.performClick();
        folders.findViewById(R.id.confirm).performClick();
        // Confirming stores the chosen folder path as a true flag in SharedCache and starts the
        // first song.
        assertTrue(SharedCache.getBoolean(main, one.getParent()));
        assertEquals("one", text(root, R.id.music_player_song_name));
        // The WAV has no artist tag, so the player shows "<unknown>".
        assertEquals("<unknown>", text(root, R.id.music_player_singer_name));
        assertEquals(box, player.getRouteInfo());
        assertEquals(main.getString(R.string.pause), root.findViewById(R.id.music_player_play).getContentDescription());
        SeekBar progress = root.findViewById(R.id.music_progress_bar);
        // After 2.5 s of a 3-second song, progress reads 2 of 3, so the bar counts whole seconds.
        AppRun.advance(2500);
        assertEquals(2, progress.getProgress());
        assertEquals(3, progress.getMax());
        assertEquals(40, ((BitmapDrawable) root.findViewById(R.id.album_cover).getBackground()).getBitmap().getWidth());

        root.findViewById(R.id.music_player_play).performClick();
        assertEquals(main.getString(R.string.play), root.findViewById(R.id.music_player_play).getContentDescription());
        AppRun.advance(2000);
        // Paused for two more seconds, the progress stays at 2.
        assertEquals(2, progress.getProgress());
        root.findViewById(R.id.music_player_play).performClick();
        assertEquals(main.getString(R.string.pause), root.findViewById(R.id.music_player_play).getContentDescription());
        root.findViewById(R.id.music_player_next).performClick();
        AppRun.advance(100);
        assertEquals("two", text(root, R.id.music_player_song_name));
        root.findViewById(R.id.music_player_pre).performClick();
        AppRun.advance(100);
        assertEquals("one", text(root, R.id.music_player_song_name));

        // The mode button saves mode 1 in the play-mode preferences; 4 s later, longer than the
        // 3-second song, the player's position reads 0.
        root.findViewById(R.id.music_player_mode).performClick();
        assertEquals(1, main.getSharedPreferences("shared_preferences_play_mode", Context.MODE_PRIVATE)
                .getInt("shared_preferences_play_mode_key", 0));
        AppRun.advance(4000);
        assertEquals(0, player.getCurrentPosition());

        ListView tracks = root.findViewById(R.id.music_listView);
        // Clicking track position 1 plays the second file, "two".
        tracks.performItemClick(null, 1, 1);
        AppRun.advance(100);
        assertEquals("two", text(root, R.id.music_player_song_name));

        MediaRouter.RouteInfo room = new MediaRouter.RouteInfo("uuid:room", "Living room");
        router.addRoute(room);
        AppRun.advance(100);
        root.findViewById(R.id.swith_network).performClick();
        ListView routes = ShadowDialog.getLatestDialog().findViewById(R.id.select_route_listView);
        // The route dialog lists both routes, so choosing position 1 moves playback to the living
        // room.
        assertEquals(2, routes.getCount());
        routes.performItemClick(null, 1, 1);
        assertEquals(room, player.getRouteInfo());
        AppRun.advance(100);
        int playing = player.getCurrentPosition();
        // Removing a route that is not in use leaves both the chosen route and the play position
        // unchanged.
        router.removeRoute(box);
        AppRun.advance(100);
        assertEquals(room, player.getRouteInfo());
        assertEquals(playing, player.getCurrentPosition());
        // Both routes are removed at the end, and the clock is advanced so the app handles the
        // loss before the test finishes.
        router.removeRoute(room);
        AppRun.advance(100);
    }
}
