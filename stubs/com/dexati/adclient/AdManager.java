// Stand-in for the ad SDK com.dexati.adclient, which can't be had here: no ad is ever loaded.
package com.dexati.adclient;

import android.app.Activity;
import android.app.Application;

public class AdManager {

    public static void init(Application app) {
    }

    public static boolean isExitAdReady(Application app) {

        return false;
    }

    public static void showExitAd(Activity activity) {

        activity.finish();
    }
}
