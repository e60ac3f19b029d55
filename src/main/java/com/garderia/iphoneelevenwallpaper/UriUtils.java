/*
 * Sorts and reshapes link URIs: app links are known by the andromo scheme and asset pages by their
 * file URL prefix. Phone links are rebuilt around a normalized number, and asset URLs are
 * shortened for display.
 */
package com.garderia.iphoneelevenwallpaper;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;

public final class UriUtils {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private UriUtils() {
    }

    /** A link to one of the app's own screens. */
    public static boolean isAppLink(Uri uri) {
        return "andromo".equals(uri.getScheme());
    }

    /** A page of the app's own assets, which the WebView itself shows. */
    public static boolean isHandledInternally(Uri uri) {
        return uri.toString().startsWith(ASSET_PREFIX);
    }

    /** The tel: URI with the number alone, separators and "//" left out, as the dialer takes it. */
    public static Uri normalizePhoneUri(Uri uri) {
        // "tel:+1-555-123-4567" becomes "tel:+15551234567": normalizeNumber keeps the plus sign
        // and digits and drops the dashes.
        return Uri.fromParts("tel", PhoneNumberUtils.normalizeNumber(uri.getSchemeSpecificPart()), null);
    }

    public static String toDisplayString(Uri uri) {
        // Decodes percent escapes, so "%20" in a link shows as a space.
        return Uri.decode(uri.toString());
    }

    /** Shows an asset page by its path within the assets. */
    public static String formatForDisplay(String url) {
        return url.startsWith(ASSET_PREFIX) ? url.substring(ASSET_PREFIX.length()) : url;
    }
}
