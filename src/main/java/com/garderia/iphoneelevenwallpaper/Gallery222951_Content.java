/*
 * Opens one full-size photo from the app's assets. The intent's index picks a file name from the
 * photo_files string array. When limits are known, decodePhoto reads that asset twice: first for
 * its size, then for its pixels at a power-of-two sample size. TextureLimits is only read here,
 * and with no limits recorded the photo decodes at full size.
 */
package com.garderia.iphoneelevenwallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the full-size photo at the "index_position" extra, decoded within the texture limits
 * that MaxTextureSizeLinearLayout recorded.
 */
public class Gallery222951_Content extends AppCompatActivity {
    ImageView photoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Gallery222951_activity_title);
        photoView = new ImageView(this);
        setContentView(photoView);
        // Defaults to the first photo when the extra is absent; an index past the array's end
        // throws.
        int photoIndex = getIntent().getIntExtra("index_position", 0);
        String photoFile = getResources().getStringArray(R.array.Gallery222951_photo_files)[photoIndex];
        try {
            photoView.setImageBitmap(decodePhoto("Gallery222951/gallery_1052599_611001_222951/" + photoFile));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Bitmap decodePhoto(String assetPath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Both limits must be positive; while either is still 0 the size pass is skipped and
        // options stay at their defaults.
        if (TextureLimits.maxWidth > 0 && TextureLimits.maxHeight > 0) {
            // Fills outWidth and outHeight without allocating pixels, which uses up this stream,
            // so the pixel decode below opens a fresh one.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            try (InputStream in = getAssets().open(assetPath)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // Doubles the sample size until both scaled sides fit. With a 1080x1920 photo and
            // 100x100 limits it goes 1, 2, 4, 8, 16: 1920/16 is 120, still too tall. At 32 the
            // sides are 33x60, so it stops there (integer division).
            while (options.outWidth / options.inSampleSize > TextureLimits.maxWidth
                    || options.outHeight / options.inSampleSize > TextureLimits.maxHeight) {
                options.inSampleSize *= 2;
            }
            // Switched back so the second decode returns pixels, at the sample size just chosen.
            options.inJustDecodeBounds = false;
        }
        try (InputStream in = getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
