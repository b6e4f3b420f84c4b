package io.alterac.blurkit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for BlurKit's BlurLayout (io.alterac.blurkit:blurkit is not served): once startBlur()
 * runs, the frame covers what lies behind it with a frosted, nearly opaque layer instead of a live
 * blur of the content.
 */
public class BlurLayout extends FrameLayout {
    private boolean blurring;

    public BlurLayout(Context context) {
        this(context, null);
    }

    public BlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void startBlur() {
        blurring = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurring) {
            canvas.drawColor(0xF0D8DCE0);
        }
    }
}
