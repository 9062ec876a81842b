/*
 * Runs a press-and-hold game drawn on a View: the player holds a circular target, and once the
 * hold passes one second a 20-frame animation starts. Letting go before the frame index passes 11
 * lets the cycle finish and count a win; still holding past it ends the game. startGame reads the
 * view's laid-out size to build the screen rectangle, frames, frame rectangle, target and arrows,
 * and starts a GameLoopThread that keeps invalidating the view. Each onDraw calls update, which
 * advances the animation by tick and frameDelay, then drawFrame paints the result. onTouchEvent
 * sets the flags update reads, and reset releases everything so startGame can run again.
 */
package com.pelrario.lionfingereater.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrario.lionfingereater.R;
import com.pelrario.lionfingereater.util.ScaledBitmapLoader;

public class CustomGamePanelView extends View {

    //Context
    private Context context;

    //Background Bitmap
    private Bitmap background;

    //Frames for animation and its ids
    private Bitmap[] cutFrames = new Bitmap[20];
    /**
     * Twenty entries to match cutFrames; the last seven repeat lion_cut14, so the final image
     * stays on screen through the end of each cycle.
     */
    private int[] cutFrameIds = {R.drawable.lion_cut01, R.drawable.lion_cut02,
            R.drawable.lion_cut03, R.drawable.lion_cut04,
            R.drawable.lion_cut05, R.drawable.lion_cut06,
            R.drawable.lion_cut07, R.drawable.lion_cut08,
            R.drawable.lion_cut09, R.drawable.lion_cut10,
            R.drawable.lion_cut11, R.drawable.lion_cut12,
            R.drawable.lion_cut13, R.drawable.lion_cut14,
            R.drawable.lion_cut14, R.drawable.lion_cut14,
            R.drawable.lion_cut14, R.drawable.lion_cut14,
            R.drawable.lion_cut14, R.drawable.lion_cut14

    };

    //Rect object to hold Frame
    private Rect frameDest;

    //Rect object to hold Screen rectangle
    private Rect screenRect;

    //Game thread
    private GameLoopThread gameThread;

    //Paint objects
    private Paint strokePaint, paint;

    //Time of touch
    private long lastTouchTime;

    //Media player to play Roar
    private MediaPlayer roarPlayer;

    //boolean values for game logic
    private boolean animating = false;
    /**
     * True from an ACTION_DOWN inside targetBounds until ACTION_UP or a restart touch.
     */
    private boolean touchHeld = false;
    /**
     * Set by the restart touch so the next cycle end scores no win and leaves frameDelay alone;
     * beginCut clears it.
     */
    private boolean restartPending = false;
    /**
     * Set last in loadAssets; until then drawFrame paints only black.
     */
    private boolean ready = false;
    private boolean gameOver = false;

    //Font typeface
    private Typeface typeface;

    //int values for game logic
    private int wins = 0;
    /**
     * Loop counter shared by loadAssets and releaseBitmaps.
     */
    private int loopIndex = 0;
    /**
     * Counts update calls; wrapTick sets it back to 0 after it passes 1000.
     */
    private int tick = 0;

    //Finger
    private RectF targetBounds;

    //Animation values
    private byte frameDelay = 6;
    /**
     * Index into cutFrames; stepFrame can push it to 20, one past the end, and onCycleEnd, called
     * right after in update, sets it back to 0.
     */
    private byte currentFrame = 0;

    //Instruction view to be pop instruction screen which is dismissed on first touch
    private View instructionView;
    /**
     * Set by the first touch inside the target; while false, drawFrame adds the hint overlay.
     */
    private boolean instructionDismissed;  //used by above instruction view
    private Bitmap arrowLeft, arrowRight;
    private Rect arrowLeftRect = new Rect();
    private Rect arrowRightRect = new Rect();
    /**
     * Cycles from 0 to 40 in drawHint to shake the arrows.
     */
    private int shakeTick = 0;

    public CustomGamePanelView(Context context) {
        super(context);
        init(context);
    }

    public CustomGamePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomGamePanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The thread is created but not started, and no bitmaps load here; loadAssets sizes them later
     * from getWidth and getHeight.
     */
    private void init(Context context) {

        this.context = context;
        paint = new Paint();
        gameThread = new GameLoopThread(this);

        requestFocus();
        setFocusable(true);

        typeface = Typeface.createFromAsset(context.getAssets(), "robotocondensed_bold.ttf");

        /*Initialize stroke paint for drawing circles*/
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setTextSize(50f);
        strokePaint.setStrokeWidth(10f);
        strokePaint.setDither(true);                    // set the dither to true
        strokePaint.setAntiAlias(true);
    }

    /**
     * Order matters: computeFrameRect and computeTargetBounds read cutFrames[0], loadArrows reads
     * targetBounds, and ready is set after all of them so drawFrame skips these fields until they
     * exist.
     */
    private void loadAssets() {

        background = BitmapFactory.decodeResource(getResources(), R.drawable.background_cutter_screen);


        for (loopIndex = 0; loopIndex < cutFrames.length; loopIndex++) {
            cutFrames[loopIndex] = ScaledBitmapLoader.load(
                    getResources(), cutFrameIds[loopIndex], getWidth(), getHeight());
        }
        computeFrameRect();

        computeTargetBounds();
        loadArrows();

        ready = true;
    }

    private void loadArrows() {

        arrowLeft = BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_l);
        arrowRight = BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_r);

        // The left arrow sits 20 px left of the target, centred on it vertically; the right arrow
        // mirrors it 20 px to the right.
        arrowLeftRect = new Rect((int) targetBounds.left - arrowLeft.getWidth() - 20,
                (int) targetBounds.centerY() - arrowLeft.getHeight() / 2,
                (int) targetBounds.left - 20,
                (int) targetBounds.centerY() + arrowLeft.getHeight() / 2);

        arrowRightRect = new Rect((int) (targetBounds.right + 20),
                (int) targetBounds.centerY() - arrowRight.getHeight() / 2,
                (int) (20 + targetBounds.right + arrowRight.getWidth()),
                (int) targetBounds.centerY() + arrowRight.getHeight() / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // The hit test uses the square targetBounds, while drawHint outlines it as a circle.
            if (targetBounds.contains(x, y)) {

                // Start of the hold that update measures; the cut begins once more than 1000 ms
                // have passed with touchHeld still true.
                lastTouchTime = System.currentTimeMillis();

                touchHeld = true;

                if (!instructionDismissed) {

                    instructionDismissed = true;

                    if (instructionView.isShown()) {

                        instructionView.setVisibility(GONE);
                    }
                }

            }

            // Any press while gameOver restarts, even outside the target; it runs after the target
            // check, so touchHeld ends false.
            if (gameOver) {

                gameOver = false;
                frameDelay = 6;
                restartPending = true;
                touchHeld = false;
                wins = 0;
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {

            touchHeld = false;
        }

        return true;
    }

    private void drawFrame(Canvas canvas) {

        paint.setColor(Color.BLACK);

        canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);

        if (ready) {

            canvas.drawBitmap(background, null, screenRect, null);

            canvas.drawBitmap(cutFrames[currentFrame], null, frameDest, null);

            paint.setColor(Color.RED);

            paint.setTextSize(getWidth() / 10);
            paint.setTypeface(typeface);
            // Score text is a tenth of the width tall, drawn at three quarters of the width; on a
            // 1080 px wide view that is 108 px text at x = 810.
            canvas.drawText(String.valueOf(wins), getWidth() - (getWidth() / 4), getHeight() / 10, paint);

            if (gameOver) {

                paint.setColor(Color.RED);
                paint.setTextSize(getWidth() / 12);
                canvas.drawText("Completed the game", getWidth() / 8, getHeight() / 2, paint);
                canvas.drawText("in " + wins + " wins", getWidth() / 3, getHeight() - (getHeight() / 3), paint);
            }

            if (!instructionDismissed)
                drawHint(canvas);
        }
    }

    private void beginCut() {

        animating = true;

        // update calls this only when not animating, so currentFrame is normally 0 and the roar
        // plays as a cut starts.
        if (currentFrame < 3) {

            playRoar();
        }

        restartPending = false;
    }

    public void update() {

        // Skipped entirely while the game is over and the finger is still down, which freezes
        // every counter until release.
        if (!gameOver || !touchHeld) {

            if ((System.currentTimeMillis() - lastTouchTime) > 1000) {

                if (touchHeld && !animating) {

                    beginCut();
                }
            }

            // Still holding once the animation passes frame 11 ends the game.
            if (touchHeld && currentFrame > 11) {

                gameOver = true;
            }

            tick++;                //tick incremented

            stepFrame();

            onCycleEnd();

            wrapTick();
        }
    }

    private void wrapTick() {

        if (tick > 1000)
            tick = 0;
    }

    private void onCycleEnd() {

        // Runs once currentFrame steps past the last index, to 20 with 20 frames.
        if (currentFrame > cutFrames.length - 1) {

            if (roarPlayer != null) {

                stopRoar();
            }

            currentFrame = 0;

            animating = false;

            // A win counts only if the finger is up and this cycle was not a restart; on each even
            // win count frameDelay drops by one down to 2, so wins 2, 4, 6 and 8 give delays 5, 4,
            // 3 and 2.
            if (!touchHeld && !restartPending) {

                if (!gameOver) {
                    wins++;
                }

                if (wins % 2 == 0) {

                    if (frameDelay >= 3) {
                        frameDelay -= 1;
                    }
                }

            }
        }

    }

    private void stepFrame() {

        // With frameDelay 6 the frame advances every sixth update, so a 20-frame cycle takes about
        // 120 updates; at 2 it takes about 40.
        if (tick % frameDelay == 0 && animating) {

            currentFrame++;
        }
    }

    private void playRoar() {

        // A new player is created each time the roar plays; stopRoar releases it when the cycle
        // ends.
        roarPlayer = MediaPlayer.create(context.getApplicationContext(), R.raw.lionroar);

        if (!roarPlayer.isPlaying()) {

            roarPlayer.start();
        }
    }

    private void stopRoar() {

        roarPlayer.stop();
        roarPlayer.release();
        roarPlayer = null;

    }

    /**
     * Clearing the flag makes the loop exit after its current pass; interrupt cuts short a sleep
     * in progress.
     */
    void stopThread() {

        gameThread.setRunning(false);
        gameThread.interrupt();
    }

    /**
     * Frames and background are recycled and nulled, and ready is cleared so drawFrame paints only
     * black until startGame loads them again with a new, unstarted thread.
     */
    public void reset() {

        releaseBitmaps();

        if (roarPlayer != null) {

            stopRoar();
        }

        restartPending = false;

        animating = false;

        ready = false;

        // A Java Thread can be started only once, so startGame needs this fresh one.
        gameThread = new GameLoopThread(this);

        touchHeld = false;

        wins = 0;

        gameOver = false;
    }

    public void startGame() {

        // loadAssets runs after the thread is already posting invalidates; drawFrame shows black
        // until ready is set.
        screenRect = new Rect(0, 0, getWidth(), getHeight());
        gameThread.setRunning(true);
        gameThread.start();
        loadAssets();
    }

    private void releaseBitmaps() {

        for (loopIndex = 0; loopIndex < cutFrames.length; loopIndex++) {

            cutFrames[loopIndex].recycle();

            cutFrames[loopIndex] = null;
        }
        background.recycle();

        background = null;

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        update();

        drawFrame(canvas);
    }

    /**
     * Fits the first frame's aspect ratio into the view, centred: a 1000x500 frame in a 1080x1920
     * view gives h = 540 and top = 690; a 500x1000 frame gives h = 2160, too tall, so h = 1920, w
     * = 960, left = 60, top = 0.
     */
    private void computeFrameRect() {

        Bitmap bm = cutFrames[0];

        RectF fd = new RectF();

        float ar = bm.getWidth() * 1.0f / bm.getHeight();

        float h = getWidth() / ar;
        float w = getWidth();

        fd.top = (getHeight() - h) / 2;

        if (h > getHeight()) {

            h = getHeight();

            w = getHeight() * ar;

            fd.left = (getWidth() - w) / 2;
            fd.top = 0;
        }
        frameDest = new Rect((int) fd.left, (int) fd.top, (int) (w + fd.left), (int) (h + fd.top));
    }

    private void drawHint(Canvas canvas) {

        // Counts 0 to 40: at 1 to 19 the arrows move 1 px toward the target per draw, at 21 to 39
        // they move back, and at 0, 20 and 40 they hold, so each cycle returns them to their
        // start.
        shakeTick++;

        if (shakeTick > 40)
            shakeTick = 0;

        if (shakeTick > 0 && shakeTick < 20) {

            arrowLeftRect.offset(1, 0);
            arrowRightRect.offset(-1, 0);

        } else if (shakeTick > 20 && shakeTick < 40) {

            arrowLeftRect.offset(-1, 0);
            arrowRightRect.offset(1, 0);
        }

        canvas.drawColor(getResources().getColor(R.color.colorSemiTransparent));

        if (arrowLeft != null)
            canvas.drawBitmap(arrowLeft, null, arrowLeftRect, strokePaint);

        if (arrowRight != null)
            canvas.drawBitmap(arrowRight, null, arrowRightRect, strokePaint);

        canvas.drawCircle(targetBounds.centerX(), targetBounds.centerY(),
                targetBounds.width() / 2, strokePaint);
    }

    public void setInstructionScreenView(View view) {

        this.instructionView = view;
    }

    private void computeTargetBounds() {

        float scaleX = 1.0f * getWidth() / cutFrames[0].getWidth();
        float scaleY = 1.0f * getHeight() / cutFrames[0].getHeight();

        float scale;

        if (scaleX < scaleY) {

            scale = scaleX;
        } else {

            scale = scaleY;
        }

        // Radius is half of 150 px scaled by the smaller fit ratio; a 1080x1920 view with a
        // 1080x1080 frame gives scale 1 and radius 75.
        float radius = (150f * scale) / 2;

        targetBounds = new RectF();

        // Centre at 43% of width and 66% of height; with 1080x1920 that is (464, 1267), giving
        // bounds 389 to 539 across and 1192 to 1342 down.
        int centerX = (43 * getWidth()) / 100;
        int centerY = (66 * getHeight()) / 100;

        targetBounds.left = centerX - radius;
        targetBounds.top = centerY - radius;
        targetBounds.right = centerX + radius;
        targetBounds.bottom = centerY + radius;
    }
}
