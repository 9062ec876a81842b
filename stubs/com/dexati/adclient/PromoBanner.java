// Stand-in for the ad SDK com.dexati.adclient: one plain banner, the first app's title over its
// picture.
package com.dexati.adclient;

import android.app.Application;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromoBanner {

    public static void show(Application app, LinearLayout container, int count, String[] keys,
                            String[] titles, String[] packages, Integer[] images) {

        TextView title = new TextView(app);
        title.setText(titles[0]);
        container.addView(title);

        ImageView picture = new ImageView(app);
        picture.setImageResource(images[0]);
        container.addView(picture);
    }
}
