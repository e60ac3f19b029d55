/*
 * Reads two integers from the default shared preferences, the layout id and the theme index; each
 * is 0 when it was never stored.
 */
package com.garderia.iphoneelevenwallpaper;

import android.content.Context;
import android.preference.PreferenceManager;

/** The layout and theme choices kept in the app's preferences. */
public final class LayoutPreferences {
    private LayoutPreferences() {
    }

    public static int getLayoutId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("layout_id", 0);
    }

    public static int getThemeIndex(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("theme_index", 0);
    }
}
