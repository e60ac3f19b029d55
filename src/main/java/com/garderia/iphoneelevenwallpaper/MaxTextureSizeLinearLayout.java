/*
 * Captures the largest bitmap size the GPU canvas allows and stores it in the shared TextureLimits
 * fields for other code to read. The layout draws only once to do this.
 */
package com.garderia.iphoneelevenwallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/*
 * Records the canvas's maximum bitmap size on the first hardware-accelerated draw,
 * then stops drawing itself.
 */
public class MaxTextureSizeLinearLayout extends LinearLayout {
    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layouts normally skip onDraw; turning this off makes the first draw happen.
        setWillNotDraw(false);
    }

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (Build.VERSION.SDK_INT >= 14 && canvas.isHardwareAccelerated()) {
            TextureLimits.maxWidth = canvas.getMaximumBitmapWidth();
            TextureLimits.maxHeight = canvas.getMaximumBitmapHeight();
        }

        // After one pass the view stops drawing, so later frames don't repeat the check, even if
        // that first canvas was not hardware-accelerated.
        setWillNotDraw(true);
    }
}
