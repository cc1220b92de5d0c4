/*
 * Loops frames on an ImageView's background by chaining delayed Runnables on a Handler. The
 * constructor shows frame 0 at once and schedules frame 1; each Runnable shows its frame and
 * schedules the next, wrapping from the last index to 0. Only one Runnable is pending at a time,
 * so stop removes just that one.
 */
package com.ixtevel.itom.widget;

import android.os.Handler;
import android.widget.ImageView;

/**
 * 这是一个逐帧动画对象，提供了一些基本的api用于控制逐帧动画的播放和停止操作
 */
public class FrameAnimator {
    private int[] frameIds;
    private int frameDuration;
    private ImageView imageView;
    private int lastIndex;
    private long lastDuration;
    private Handler handler = new Handler();
    Runnable frameRunnable;
    private int[] frameBuffer;

    public FrameAnimator(ImageView iv, int[] ids, int duration) {
        imageView = iv;
        frameIds = ids;
        frameDuration = duration;
        lastIndex = ids.length - 1;
        imageView.setBackgroundResource(ids[0]);
        // ids needs at least two entries, because frame 1 is always scheduled.
        showFrame(1);
    }

    public FrameAnimator(ImageView iv, int[] ids, int duration, long last) {
        imageView = iv;
        frameIds = ids;
        frameDuration = duration;
        lastIndex = ids.length - 1;
        lastDuration = last;
        imageView.setBackgroundResource(ids[0]);
        showFrame(1);
    }

    private void showFrame(final int index) {
        frameRunnable = new Runnable() {
            @Override
            public void run() {
                imageView.setBackgroundResource(frameIds[index]);
                if (index == lastIndex) {
                    showFrame(0);
                } else {
                    showFrame(index + 1);
                }

            }
        };
        // The wait before the last frame is lastDuration when positive, else frameDuration; with
        // four frames, 100 and 500, frames appear at 0, 100, 200 and 700, then frame 0 at 800.
        handler.postDelayed(frameRunnable, (index == lastIndex) ? (0 < lastDuration ? lastDuration : frameDuration)
                : frameDuration);
    }

    public void stop() {
        handler.removeCallbacks(frameRunnable);
    }
}
