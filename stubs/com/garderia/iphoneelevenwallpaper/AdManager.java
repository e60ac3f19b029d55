/*
 * Stand-in for the ad service, which is not rebuilt here: it leaves the ad layout empty and
 * shows no ad.
 */
package com.garderia.iphoneelevenwallpaper;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdManager {
    private AdManager() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout) {
    }
}
