/*
 * Picks the wallpaper route from the running API level. supportsChooser and isAvailable are always
 * opposite, so exactly one route holds on any device. launch opens the system picker with no photo
 * attached.
 */
package com.garderia.iphoneelevenwallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * The older route of setting a wallpaper: the system's own wallpaper picker, for devices before
 * API 9, which have no "set as" chooser for a photo.
 */
public final class LegacyWallpaperHelper {
    private LegacyWallpaperHelper() {
    }

    public static boolean supportsChooser() {
        return Build.VERSION.SDK_INT >= 9;
    }

    public static boolean isAvailable() {
        return !supportsChooser();
    }

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
