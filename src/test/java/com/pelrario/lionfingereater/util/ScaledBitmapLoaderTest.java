/*
 * Asks for the first lion frame at 1080x1920 and expects its natural 800x1200 size back, so a
 * smaller frame is never enlarged.
 */
package com.pelrario.lionfingereater.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.pelrario.lionfingereater.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScaledBitmapLoaderTest {

    @Test
    public void aFrameSmallerThanTheViewIsNeverScaledUp() {
        // Halving 800 gives 400, which is under 1080, so inSampleSize stays 1.
        Bitmap frame = ScaledBitmapLoader.load(
                RuntimeEnvironment.getApplication().getResources(), R.drawable.lion_cut01, 1080, 1920);
        assertEquals(800, frame.getWidth());
        assertEquals(1200, frame.getHeight());
    }
}
