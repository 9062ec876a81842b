/*
 * Shows the app's start screen full screen without a title bar, initialises AdManager and fills
 * the bottom container with a PromoBanner built from four parallel arrays. Pressing back shows an
 * exit ad when AdManager reports one ready, otherwise it falls back to normal back handling.
 * onFingerCutter opens FingerEaterActivity.
 */
package com.pelrario.lionfingereater.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dexati.adclient.AdManager;
import com.dexati.adclient.PromoBanner;
import com.pelrario.lionfingereater.R;

public class MainActivity extends AppCompatActivity {

    /**
     * appKeys, appTitles, appPackages and appImages in onCreate are read by position. All four
     * must keep the same order and the same length of twelve.
     */
    private static String[] appKeys = new String[]{
            "shutupsounds",
            "fashioncoloring",
            "numbercoloring",
            "callerlocation",
            "cutpaste",
            "quotes",
            "namemeaning",
            "ghostinphoto",
            "waterfalls",
            "mixer",
            "repeatphoto",
            "faceswap"

    };

    private static String[] appTitles = new String[]{
            "Shutup Sounds",
            "Fashion Coloring",
            "Number Coloring",
            "Caller Location",
            "Cut Paste Photos",
            "Picture Quotes",
            "Name Meaning",
            "Ghost in Photo",
            "Waterfall Frames",
            "Photo Mixer",
            "Repeat Photos",
            "Face Swap"

    };

    private static String[] appPackages = new String[]{

            "com.pelrario.shutupbutton",
            "com.herocolor.fashioncoloring",
            "com.herocolor.numbercoloring",
            "com.mah.calldetailscreen",
            "com.km.cutpaste.util",
            "com.km.picturequotes",
            "com.km.namemeaning",
            "com.pelrario.ghostinphotoprank",
            "com.km.waterfallframes",
            "com.km.photo.mixer",
            "com.km.photowindow",
            "com.km.faceswap"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // FLAG_FULLSCREEN hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // Runs before PromoBanner.show and before any exit ad check in onBackPressed.
        AdManager.init(getApplication());

        LinearLayout adViewContainer = findViewById(R.id.adViewBottom);

        Integer[] appImages = new Integer[]{

                R.drawable.shutupsounds,
                R.drawable.fashioncoloring,
                R.drawable.numbercoloring,
                R.drawable.callerlocation,
                R.drawable.cutpaste,
                R.drawable.quotes,
                R.drawable.namemeaning,
                R.drawable.ghostinphoto,
                R.drawable.waterfalls,
                R.drawable.mixer,
                R.drawable.repeatphoto,
                R.drawable.faceswap

        };
        // appImages joins the three static arrays here and must follow the same order as appKeys.
        PromoBanner.show(getApplication(), adViewContainer, 6, appKeys, appTitles, appPackages, appImages);
    }
    @Override
    public void onBackPressed() {

        // If no exit ad is ready, the press is handled as a normal back press.
        if (AdManager.isExitAdReady(getApplication())) {

            AdManager.showExitAd(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The single View parameter fits the signature Android requires for a layout onClick handler;
     * a new activity starts on each call.
     */
    public void onFingerCutter(View view) {

        Intent cutterIntent = new Intent(this, FingerEaterActivity.class);
        startActivity(cutterIntent);
    }
}
