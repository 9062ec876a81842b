/*
 * Drives redraws of a CustomGamePanelView from a background thread: about every 20 ms it posts an
 * invalidate, so the view's onDraw runs update and drawFrame on the UI thread. running starts
 * false, so setRunning(true) must come before start, and setRunning(false) ends the loop.
 */
package com.pelrario.lionfingereater.ui;

public class GameLoopThread extends Thread {

    private volatile boolean running = false;
    private CustomGamePanelView panel;

    public void setRunning(boolean run) {

        running = run;
    }

    public GameLoopThread(CustomGamePanelView view) {

        panel = view;
    }

    @Override
    public void run() {
        while (running) {
            synchronized (panel) {
                // limit frame rate to max 50fps
                long started = System.currentTimeMillis();
                int count = 0;

                panel.postInvalidate();

                long dt = System.currentTimeMillis() - started;
                int sleep = (int) (20 - dt);

                if (sleep > 0) {
                    try {
                        Thread.sleep(sleep);
                    } catch (InterruptedException e) {
                    }
                }
                // catch up on missed updates, at most 5 per frame
                while (sleep < 0 && count < 5) {
                    panel.update();
                    sleep += 20;
                    count++;
                }
            }
        }
    }
}
