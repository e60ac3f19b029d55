package android.app.wallpaper;

/** Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class; it lets the shadow load on sdk 35. */
public final class WallpaperDescription {
}
