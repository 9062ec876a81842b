/*
 * Shows the game panel full screen with no title bar. On create it gives the panel the instruction
 * view and starts the game once the panel is laid out. On destroy it stops the panel's thread,
 * then resets the panel.
 */
package com.pelrario.lionfingereater.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.pelrario.lionfingereater.R;

public class FingerEaterActivity extends AppCompatActivity {

    private CustomGamePanelView gamePanel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar can only be dropped before setContentView adds the content, because
        // requesting a window feature afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_finger_eater);

        gamePanel = findViewById(R.id.gamePanel);
        gamePanel.setInstructionScreenView(findViewById(R.id.instructionView));

        // startGame reads the view size, so it waits until the panel is laid out.
        gamePanel.post(new Runnable() {
            @Override
            public void run() {
                gamePanel.startGame();
            }
        });
    }

    @Override
    protected void onDestroy() {

        gamePanel.stopThread();
        gamePanel.reset();
        super.onDestroy();
    }
}
