/*
 * Runs the game panel inside a FingerEaterActivity built by Robolectric, with the roar resource
 * registered for the shadow media player and the created player captured. Most tests stop the loop
 * thread at once, so each draw call is the single update that moves the game on. Helpers press at
 * the target centre, wait past the one-second hold, and read the frame number and the drawn texts
 * from the shadow canvas description.
 */
package com.pelrario.lionfingereater.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.pelrario.lionfingereater.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The game as FingerEaterActivity joins it, on Robolectric's 320x470 screen: frames are sampled to
 * 400x600 and the target circle is centred at (137, 310) with a radius of about 58.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomGamePanelViewTest {

    /**
     * Captures the digits after lion_cut, so "drawable/lion_cut01" yields "01" and frameOf parses
     * that to 1.
     */
    private static final Pattern FRAME = Pattern.compile("drawable/lion_cut(\\d+)");

    private ActivityController<FingerEaterActivity> game;
    private CustomGamePanelView panel;
    private MediaPlayer roar;

    @Before
    public void openGame() {
        // Registers the roar's resource URI with a 500 ms duration and no preparation delay, so
        // the shadow player can load and prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                "android.resource://com.pelrario.lionfingereater/" + R.raw.lionroar),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        // roar stays null until the game creates its player, which the bite test checks before the
        // hold is over.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> roar = player);
        game = Robolectric.buildActivity(FingerEaterActivity.class).setup();
        panel = game.get().findViewById(R.id.gamePanel);
    }

    private void touch(int action, int x, int y) {
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Draws one frame (which also updates the game once): the canvas's description, then each text. */
    private String draw() {
        // This Canvas has no bitmap, so the shadow records each draw as text, and the assertions
        // match against that text.
        Canvas canvas = new Canvas();
        panel.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        StringBuilder all = new StringBuilder(drawn.getDescription()).append('\n');
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            all.append("text: ").append(drawn.getDrawnTextEvent(i).text).append('\n');
        }
        return all.toString();
    }

    private static int frameOf(String drawn) {
        Matcher frame = FRAME.matcher(drawn);
        assertTrue(drawn, frame.find());
        return Integer.parseInt(frame.group(1));
    }

    private void holdUntilTheBiteStarts() throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, 137, 310);
        // 1100 ms clears the one-second hold with some margin, and the following draw is the
        // update that sees it.
        Thread.sleep(1100);
        draw();
    }

    private String drawUntil(String text) {
        for (int i = 0; i < 1000; i++) {
            String drawn = draw();
            if (drawn.contains(text)) {
                return drawn;
            }
        }
        throw new AssertionError("never drawn: " + text);
    }

    /** Draws until the cycle is back on its first frame; returns the fewest draws a frame stayed. */
    private int drawTheCycleToItsEnd() {
        // changedAt stays 0 until the first change, so the possibly partial first stay is not
        // measured. For frames 1,2,2,2,2,2,2,3, the changes come at draws 1 and 7, which gives 6.
        int frame = frameOf(draw()), changedAt = 0, fewest = Integer.MAX_VALUE;
        for (int draws = 1; draws < 1000; draws++) {
            int now = frameOf(draw());
            if (now != frame) {
                if (changedAt > 0) {
                    fewest = Math.min(fewest, draws - changedAt);
                }
                // Frame 1 again means the cycle is over. With only one change before it, fewest is
                // still Integer.MAX_VALUE.
                if (now == 1) {
                    return fewest;
                }
                frame = now;
                changedAt = draws;
            }
        }
        throw new AssertionError("the cycle never ended");
    }

    /** One win: hold until the bite starts, lift, let the cycle end. Returns the frame delay. */
    private int win() throws InterruptedException {
        holdUntilTheBiteStarts();
        touch(MotionEvent.ACTION_UP, 137, 310);
        return drawTheCycleToItsEnd();
    }

    @Test
    public void opensWithTheFittedFrameAndTheHintUntilAPressInsideTheTarget() throws Exception {
        // With the loop thread stopped, only this test's draw calls advance the game.
        panel.stopThread();
        String drawn = draw();
        assertTrue(drawn, drawn.contains("drawable/background_cutter_screen at (0,0) with height=470 and width=320"));
        // The 400x600 frame fitted to the 470 height is 400*470/600 = 313.3 wide, so 313, and it
        // is centred at (320-313)/2 = 3.
        assertTrue(drawn, drawn.contains(
                "drawable/lion_cut01 with options inSampleSize=2 at (3,0) with height=470 and width=313"));
        assertTrue(drawn, drawn.contains("ic_arrow_l") && drawn.contains("ic_arrow_r"));

        View instruction = game.get().findViewById(R.id.instructionView);
        // (10, 10) lies far outside the 58 radius around (137, 310), so this long hold must not
        // start the bite.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        Thread.sleep(1100);
        for (int i = 0; i < 7; i++) {
            drawn = draw();
        }
        assertEquals(1, frameOf(drawn));
        assertTrue(drawn.contains("ic_arrow_l"));
        assertEquals(View.VISIBLE, instruction.getVisibility());

        touch(MotionEvent.ACTION_UP, 10, 10);
        touch(MotionEvent.ACTION_DOWN, 137, 310);
        assertEquals(View.GONE, instruction.getVisibility());
        assertFalse(draw().contains("ic_arrow_l"));
    }

    @Test
    public void holdingMoreThanASecondStartsTheBiteWithTheRoar() throws Exception {
        panel.stopThread();
        touch(MotionEvent.ACTION_DOWN, 137, 310);
        for (int i = 0; i < 7; i++) {
            assertEquals(1, frameOf(draw()));
        }
        // No player has been created yet, so the roar does not come with the press itself.
        assertNull(roar);

        Thread.sleep(1100);
        for (int i = 0; i < 7; i++) {
            draw();
        }
        assertTrue(frameOf(draw()) > 1);
        assertTrue(roar.isPlaying());
    }

    @Test
    public void everyWinCountsAndEverySecondOneSpeedsTheBiteUpDownToTwoTicks() throws Exception {
        panel.stopThread();
        List<Integer> delays = new ArrayList<>();
        // The expected delays start at 6 draws per frame and drop by one every second win,
        // stopping at 2, so wins 9, 10 and 11 all give 2.
        for (int wins = 1; wins <= 11; wins++) {
            delays.add(win());
            // The trailing newline anchors the score, so "text: 1\n" does not match a drawn 11.
            assertTrue(draw().contains("text: " + wins + "\n"));
        }
        assertEquals(Arrays.asList(6, 6, 5, 5, 4, 4, 3, 3, 2, 2, 2), delays);
    }

    @Test
    public void holdingPastFrameElevenEndsTheGameAndFreezesTheFrame() throws Exception {
        panel.stopThread();
        holdUntilTheBiteStarts();
        // The press is never released, so the cycle runs on until the game-over texts appear, and
        // no win is counted.
        String drawn = drawUntil("text: Completed the game");
        assertTrue(drawn, drawn.contains("text: in 0 wins"));
        int frozen = frameOf(drawn);
        assertTrue(frozen > 12);
        for (int i = 0; i < 50; i++) {
            assertEquals(frozen, frameOf(draw()));
        }
    }

    @Test
    public void anyPressAfterGameOverRestartsWithoutCountingTheRunningCycle() throws Exception {
        panel.stopThread();
        win();
        win();
        holdUntilTheBiteStarts();
        drawUntil("text: in 2 wins");
        touch(MotionEvent.ACTION_UP, 137, 310);
        // This press is outside the target, yet the next draw shows a reset score and no game-over
        // text.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);

        String drawn = draw();
        assertTrue(drawn, drawn.contains("text: 0\n") && !drawn.contains("Completed"));
        // The cycle still running from before the restart plays out without raising the score, and
        // the next win is back at a delay of 6.
        drawTheCycleToItsEnd();
        assertTrue(draw().contains("text: 0\n"));
        assertEquals(6, win());
        assertTrue(draw().contains("text: 1\n"));
    }

    @Test
    public void theLoopThreadRedrawsAtMostFiftyTimesASecondAndCatchesUpLateFrames() throws Exception {
        // Idling empties the main queue, so the count below holds only the messages posted during
        // the sleep.
        shadowOf(Looper.getMainLooper()).idle();
        long started = System.currentTimeMillis();
        Thread.sleep(500);
        ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
        int redraws = queue.internalGetSize();
        long took = System.currentTimeMillis() - started;
        // The assertion requires at least 10 redraws and at most one per 20 ms plus two, so 510 ms
        // allows up to 27.
        assertTrue(redraws + " redraws in " + took + " ms", redraws >= 10 && redraws <= took / 20 + 2);

        // A redraw held up for 200 ms is followed by catch-up updates: they start the bite, no draw.
        touch(MotionEvent.ACTION_DOWN, 137, 310);
        Thread.sleep(1100);
        // MessageQueue synchronizes enqueueing on the queue object, so holding its monitor blocks
        // the loop thread's next redraw post for 200 ms.
        synchronized (Looper.getMainLooper().getQueue()) {
            Thread.sleep(200);
        }
        Thread.sleep(100);
        panel.stopThread();
        assertTrue(roar.isPlaying());
    }

    @Test
    public void leavingTheGameEndsTheLoopReleasesTheFramesAndStopsTheRoarAndItCanStartAgain() throws Exception {
        Field thread = CustomGamePanelView.class.getDeclaredField("gameThread");
        thread.setAccessible(true);
        Thread loop = (Thread) thread.get(panel);
        Field frames = CustomGamePanelView.class.getDeclaredField("cutFrames");
        frames.setAccessible(true);
        Bitmap first = ((Bitmap[]) frames.get(panel))[0];
        holdUntilTheBiteStarts();

        game.destroy();
        loop.join(1000);
        assertFalse(loop.isAlive());
        assertTrue(first.isRecycled());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(roar).getState());

        // After destroy no frame is drawn, and startGame alone brings the frames back. Stopping
        // the thread afterwards keeps it from outliving the test.
        assertFalse(draw().contains("lion_cut"));
        panel.startGame();
        assertTrue(draw().contains("lion_cut"));
        panel.stopThread();
    }
}
