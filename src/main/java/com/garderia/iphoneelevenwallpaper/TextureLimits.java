/*
 * Two mutable static fields with no locking; Gallery222951_Content applies them only when both are
 * positive.
 */
package com.garderia.iphoneelevenwallpaper;

/** The largest bitmap the display can draw, as MaxTextureSizeLinearLayout records it; 0 until then. */
public final class TextureLimits {
    public static int maxWidth = 0;
    public static int maxHeight = 0;

    private TextureLimits() {
    }
}
