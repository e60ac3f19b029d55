/*
 * Static helpers for link handling: a fixed switch for the wallpaper action, opening a URL in
 * another app, picking the SMS intent's action from the scheme, and starting one of the app's own
 * screens from an app link. openAppLink takes the names it may start from the activity's
 * getActivityClasses and leaves the launch to ActivityLauncher.
 */
package com.garderia.iphoneelevenwallpaper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class FeatureFlags {
    private FeatureFlags() {
    }

    /** The wallpaper action is on in this app. */
    public static boolean isWallpaperDisabled() {
        return false;
    }

    /** Opens the URL in the app that views it; throws ActivityNotFoundException when none does. */
    public static void openInBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The intent for an sms: or smsto: link: smsto: writes to the number, sms: views it. */
    public static Intent createMessagingIntent(Uri uri, String scheme) {
        // Any scheme other than "smsto", including null, gets ACTION_VIEW.
        return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }

    /**
     * Starts the screen of this app that an app link names by its class's simple name, as in
     * andromo://Gallery222951. Returns false when the link names none of the activity's classes.
     */
    public static boolean openAppLink(AndromoActivity activity, Uri uri) {
        // The host carries the screen's name; equalsIgnoreCase returns false for a null host, so a
        // link without a host starts nothing.
        String screen = uri.getHost();
        for (String className : activity.getActivityClasses()) {
            // Compares the simple name with case ignored: "a.b.Gallery222951" gives
            // "Gallery222951", which matches the host "gallery222951". A name with no dot is
            // compared whole, since lastIndexOf gives -1 and substring starts at 0. The first
            // match is started and ends the loop.
            if (className.substring(className.lastIndexOf('.') + 1).equalsIgnoreCase(screen)) {
                try {
                    ActivityLauncher.start(activity, new Intent(activity, Class.forName(className)));
                    return true;
                } catch (ClassNotFoundException e) {
                    return false;
                }
            }
        }
        return false;
    }
}
