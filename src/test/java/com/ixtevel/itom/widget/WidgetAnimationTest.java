/*
 * Checks two view animations with native graphics, so drawing into a Bitmap gives real pixels. A
 * zero-length fade-in must dim the layout at once, and a new DashboardView speed must stop the
 * animator that the previous speed started.
 */
package com.ixtevel.itom.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetAnimationTest {

    @Test
    public void fadeWithNoDurationDimsAtOnce() {
        LightOnOffFrameLayout layout = new LightOnOffFrameLayout(RuntimeEnvironment.getApplication());
        layout.fadeIn(0);
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        // Black at alpha 125 of 255, just under half opacity, sampled at the centre of the 10x10
        // bitmap.
        assertEquals(Color.argb(125, 0, 0, 0), bitmap.getPixel(5, 5));
    }

    @Test
    public void newSpeedStopsTheRunningAnimation() {
        DashboardView dashboard = new DashboardView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        dashboard.setSpeed(40);
        // Reads the animator through its private field by reflection, so renaming that field
        // breaks this test.
        Animator first = ReflectionHelpers.getField(dashboard, "animator");
        dashboard.setSpeed(10);
        assertFalse(first.isRunning());
    }
}
