/*
 * Text span that draws its characters over a filled rounded rectangle in its own colors. getSize
 * reserves the measured text width plus left and right padding. draw fills a rectangle from the
 * line's top to its bottom across that width and shifted by textOffset, then draws the text
 * shifted by the same offset. Both methods measure the span's characters with the paint they are
 * given, so the rectangle matches the reserved width.
 */
package com.alrobex.wallet.custom.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoundedBackgroundSpan extends ReplacementSpan {
    @Override
    public void draw(@NotNull Canvas canvas, @Nullable CharSequence sequence, int start, int end, float x, int top, int baseline, int buttom, @NotNull Paint paint) {
        String trimSpaceString = sequence.subSequence(start, end).toString();

        float measureText = paint.measureText(trimSpaceString);
        float rectTop = (float) top;

        float offset = this.textOffset;
        // E.g. x = 10, both paddings 4, offset 2 and text 50 wide give a rectangle from 8 to 66.
        RectF rect = new RectF(x - this.paddingLeft + offset, rectTop, measureText + x + this.paddingRight + offset, (float) buttom);
        paint.setColor(this.backgroundColor);
        float cornerRadius = this.cornerRadius;
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        // The text color is set only after the rectangle is filled, since both use the same paint.
        paint.setColor(this.textColor);
        canvas.drawText(sequence, start, end, x + this.textOffset, (float) baseline, paint);
    }

    @Override
    public int getSize(@NotNull Paint paint, @Nullable CharSequence sequence, int start, int end, @Nullable android.graphics.Paint.FontMetricsInt fm) {
        float trimSpaceLength = this.paddingLeft;
        String trimSpaceString = sequence.subSequence(start, end).toString();

        // Fractional widths are truncated, e.g. 4 + 50.7 + 4 reserves 58.
        return (int)(trimSpaceLength + paint.measureText(trimSpaceString) + this.paddingRight);
    }

    private final float cornerRadius;

    private final float paddingLeft;

    private final float paddingRight;

    private final float textOffset;

    private final int backgroundColor;
    private final int textColor;

    public RoundedBackgroundSpan(int backgroundColor, int textColor, float cornerRadius, float paddingLeft, float paddingRight, float textOffset) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.cornerRadius = cornerRadius;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.textOffset = textOffset;
    }
}
