/*
 * Both methods return their argument unchanged, whatever the code, so callers get the same Uri
 * object back.
 */
package com.garderia.iphoneelevenwallpaper;

import android.net.Uri;

/** Hands a link on as it is: the intents carry the link's own URI. */
public final class UriRewriter {
    private UriRewriter() {
    }

    public static Uri rewrite(Uri uri, int code) {
        return uri;
    }

    public static Uri toExternal(Uri uri) {
        return uri;
    }
}
