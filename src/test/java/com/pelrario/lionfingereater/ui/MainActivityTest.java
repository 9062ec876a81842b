/*
 * Starts MainActivity under Robolectric and checks three things: the window is full screen with a
 * filled banner at the bottom, the first view in the layout opens FingerEaterActivity, and back
 * finishes the activity when no exit ad is ready.
 */
package com.pelrario.lionfingereater.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrario.lionfingereater.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void startsFullScreenWithTheBannerAtTheBottom() {
        // FLAG_FULLSCREEN is one bit of the window flags, so it is tested with a mask.
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        LinearLayout banner = activity.findViewById(R.id.adViewBottom);
        assertEquals("Shutup Sounds", ((TextView) banner.getChildAt(0)).getText().toString());
    }

    @Test
    public void theButtonOpensTheGame() {
        ViewGroup screen = activity.findViewById(android.R.id.content);
        ((ViewGroup) screen.getChildAt(0)).getChildAt(0).performClick();
        // Robolectric only records the started intent, so the game activity is not actually
        // created here.
        assertEquals(FingerEaterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFinishesWhenNoExitAdIsReady() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
