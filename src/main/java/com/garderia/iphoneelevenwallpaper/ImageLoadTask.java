/*
 * Decodes one asset on a background thread and stores the result in the shared ImageLoader cache
 * before handing it to the main thread. The caller sets the view's tag to the asset path before
 * starting the task. onPostExecute checks the tag against that path, then clears it once the
 * picture is set.
 */
package com.garderia.iphoneelevenwallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a thumbnail from the app's assets off the main thread and caches it. The picture is set
 * only while the view's tag still names this asset, so a recycled view keeps its new row's picture.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String assetPath;
    private final Context context;

    public ImageLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
        // The application context supplies the assets, the resources for the drawable and the
        // cache lookup.
        this.context = imageView.getContext().getApplicationContext();
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data that is not an image; nothing is cached then and
            // the view keeps what it shows.
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            // Cached even if the view has since moved to another row, so the next bind of this
            // asset gets a cache hit instead of a new decode.
            ImageLoader.getInstance(context).put(assetPath, drawable);
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable asset gives null, which onPostExecute ignores.
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable != null && assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            // With the tag cleared, no other pending task for this view matches it until a new
            // bind sets a tag again.
            imageView.setTag(null);
        }
    }
}
