/*
 * A callback that takes the position of the tapped photo in the index.
 */
package com.garderia.iphoneelevenwallpaper;

/** Receives a tap on a photo of the index. */
public interface PhotoClickListener {
    void openPhotoViewer(int photoIndex);
}
