package com.pelrario.lionfingereater.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ScaledBitmapLoader {

    /**
     * Decodes the bounds first, then the image with the largest power-of-two inSampleSize that
     * keeps both sides at least reqWidth x reqHeight. It never scales up: an 800x1200 image stays
     * 800x1200 for a 1080x1920 view and comes back 400x600 for a 320x470 one.
     */
    public static Bitmap load(Resources res, int resId, int reqWidth, int reqHeight) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
