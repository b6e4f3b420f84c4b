/*
 * Drives a slide-to-confirm control from touch events. onTouchEvent moves offset, the thumb's
 * distance from the start, within 0..maxOffset. onDraw paints the rounded track, the centred
 * label, and a round thumb at that offset. A release at 90 percent of the travel or more sets
 * completed, which ignores further touches until reset() and calls the listener once.
 */
package com.alrobex.wallet.custom.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.zoidpay.zoidpaywallet.R

/**
 * Slide-to-confirm control: the thumb is dragged along the track; letting it go at the end
 * completes the slide once (until reset), anywhere else springs it back.
 */
class TWSlider @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnSlideCompleteListener {
        fun onSlideComplete(view: TWSlider)
    }

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private val label: String = context.getString(R.string.slide_to_confirm)
    private var listener: OnSlideCompleteListener? = null
    /**
     * Left edge of the thumb in pixels, kept within 0..maxOffset().
     */
    private var offset = 0f
    /**
     * Finger x minus the offset at touch-down, so the thumb keeps its distance from the finger
     * while dragging.
     */
    private var downX = 0f
    private var completed = false

    init {
        trackPaint.color = ContextCompat.getColor(context, R.color.c00A7FF)
        thumbPaint.color = ContextCompat.getColor(context, R.color.c_white)
        textPaint.color = ContextCompat.getColor(context, R.color.c_white)
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = 14 * resources.displayMetrics.scaledDensity
        minimumHeight = (48 * resources.displayMetrics.density).toInt()
        isClickable = true
    }

    fun setOnSlideCompleteListener(listener: OnSlideCompleteListener?) {
        this.listener = listener
    }

    /** Puts the thumb back at the start and allows another slide. */
    fun reset() {
        completed = false
        offset = 0f
        invalidate()
    }

    /**
     * The thumb is a square as tall as the view, so it can travel width minus height: a 600 by 100
     * view gives 500. A view narrower than tall gives 0.
     */
    private fun maxOffset(): Float = (width - height).coerceAtLeast(0).toFloat()

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets the events pass on while the control is disabled or already
        // completed.
        if (!isEnabled || completed) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x - offset
                // Stops a scrolling parent from taking over the horizontal drag.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                offset = (event.x - downX).coerceIn(0f, maxOffset())
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                offset = (event.x - downX).coerceIn(0f, maxOffset())
                // With a travel of 500, a release at 450 or more completes. With a travel of 0,
                // any release completes.
                if (offset >= maxOffset() * 0.9f) {
                    completed = true
                    offset = maxOffset()
                    invalidate()
                    listener?.onSlideComplete(this)
                } else {
                    reset()
                }
            }
            // A cancelled gesture springs the thumb back like an early release.
            MotionEvent.ACTION_CANCEL -> reset()
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val h = height.toFloat()
        rect.set(0f, 0f, width.toFloat(), h)
        canvas.drawRoundRect(rect, h / 2, h / 2, trackPaint)
        // Subtracting half of descent plus ascent places the text baseline so the glyphs sit
        // centred on h/2.
        canvas.drawText(label, width / 2f, h / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
        // The inset is 10 percent of the height: for h = 100 the thumb spans offset+10 to
        // offset+90.
        val inset = h * 0.1f
        rect.set(offset + inset, inset, offset + h - inset, h - inset)
        canvas.drawOval(rect, thumbPaint)
    }
}
