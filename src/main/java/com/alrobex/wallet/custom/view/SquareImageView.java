/*
 * Image view that makes itself square when exactly one dimension is fixed by its parent, copying
 * that size to the other side; otherwise it measures as a normal ImageView.
 */
package com.alrobex.wallet.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.jetbrains.annotations.NotNull;

public final class SquareImageView extends ImageView {
    public SquareImageView(@NotNull Context ctx, @NotNull AttributeSet attrs) {
        super(ctx, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // E.g. width EXACTLY 200 with height AT_MOST 500 gives 200 by 200; when both or neither
        // side is exact, the superclass decides.
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            //Width set to fill parent or exact
            setMeasuredDimension(widthSize, widthSize);
        } else if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
            //Height set to fill parent or exact
            setMeasuredDimension(heightSize, heightSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
