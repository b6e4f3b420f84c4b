/*
 * Renders a Button whose rounded background and optional border are drawn from two Paint objects
 * chosen by a numeric style attribute, and whose text can be case-transformed and prefixed or
 * suffixed with an inline icon. Attributes are read once in the constructor, which calls
 * updateStyle and then updateText. onSizeChanged stores the new size and rebuilds the style so
 * gradients span the real width. onDraw paints the shape before the superclass draws the text.
 * onTouchEvent adds a short scale animation on release. All custom drawing and touch handling
 * happen only when the shadow attribute is true.
 */
package com.alrobex.wallet.custom.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.ScaleAnimation
import android.widget.Button

import com.zoidpay.zoidpaywallet.R

import app.wallet.util.DeviceUtil
import app.res.StyleableAttrs

import java.util.Locale

class TWButton(context: Context, attrs: AttributeSet): Button(context, attrs) {
    companion object {
        /**
         * Held in the companion object, so this duration is shared by every instance; it is the
         * millisecond length of the release animation.
         */
        private var pressDuration: Int = 30
    }

    /**
     * Width in pixels from DeviceUtil.measureEmptyTextWidth. getSpaceString divides by it, so it
     * has to be nonzero.
     */
    private var unitWidth: Int = 0
    private val bounds = RectF(0f,0f, 100f, 100f)
    /**
     * Size recorded by onSizeChanged. It is 0 until the first size change, so any gradient built
     * during construction spans zero width until onSizeChanged rebuilds it.
     */
    private var width: Int = 0
    private var height: Int = 0
    /**
     * Scratch values that onDraw overwrites on each pass.
     */
    private var drawWidth = 0
    private var drawHeight = 0
    /**
     * Both paints keep their settings across updateStyle calls. Switching style only overwrites
     * the fields the new branch sets, so a shader or alpha from an earlier style stays in place.
     */
    private val fillPaint = Paint()
    private val strokePaint = Paint()

    // Parameters
    private var style: Int = 0
    private var cornerRadius: Int = 0
    private var hasShadow = false
    private var leftIcon: Drawable? = null
    private var rightIcon: Drawable? = null
    private var iconPadding: Int = 0
    private var textTransform: Int = 0

    init {
        initAttributes(context, attrs)
    }

    @SuppressLint("ResourceType")
    private fun initAttributes(context: Context, attrs: AttributeSet) {
        // Must be measured before updateText runs below, because updateText uses it for icon
        // padding.
        unitWidth = DeviceUtil.measureEmptyTextWidth(context)

        // Attributes are read by raw index into StyleableAttrs.attrSetB, so the numbers must
        // follow that array's order. The array is recycled only after every read below.
        val arr = context.obtainStyledAttributes(attrs, StyleableAttrs.attrSetB)
        hasShadow = arr.getBoolean(2, false)
        style = arr.getInteger(1, 0)
        leftIcon = arr.getDrawable(3)
        rightIcon = arr.getDrawable(5)
        iconPadding = arr.getDimension(4, 0f).toInt()
        textTransform = arr.getInteger(6, 0)

        updateStyle()
        // The Button superclass constructor has already run at this point, so the text from the
        // layout attributes is available for updateText to transform.
        updateText()

        fillPaint.isAntiAlias = true
        strokePaint.isAntiAlias = true

        if (hasShadow) {
            // Replaces the view's background with this drawable. onDraw then paints the rounded
            // shape over it.
            background = context.getDrawable(R.drawable.shadow_trans)
        }

        arr.recycle()

        val vto: ViewTreeObserver = viewTreeObserver

        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removes itself on the first callback, so afterLayout runs exactly once per
                // instance.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                afterLayout()
            }
        })
    }


    private fun afterLayout() {
        // Nothing to do once the first layout pass has finished.
    }

    /**
     * Padding spaces are placed between the icon and the text, and the icon's ImageSpan covers one
     * character at the outer end. When both icons are set, the left branch returns first, so only
     * the left icon is shown. Each call reads the current text, so calling it again on
     * already-decorated text would transform that text again.
     */
    private fun updateText() {
        val sp: String = getSpaceString()
        val text: String = getActualText()
        if (leftIcon != null || rightIcon != null) {
            leftIcon?.let {
                it.setBounds(
                    0,
                    0,
                    it.intrinsicWidth,
                    it.intrinsicHeight
                )

                val imageSpan = ImageSpan(it, ImageSpan.ALIGN_BOTTOM)
                // Empty text with zero padding still yields one placeholder character, so the span
                // range 0..1 is always valid.
                val spanned = SpannableString(if ((sp + text).isEmpty()) " " else sp + text)
                spanned.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                // Clears any transformation method, such as all-caps, so the spannable text and
                // its ImageSpan are displayed as set.
                transformationMethod = null

                setText(spanned)
                return
            }

            rightIcon?.let {
                it.setBounds(
                    0,
                    0,
                    it.intrinsicWidth,
                    it.intrinsicHeight
                )

                val imageSpan = ImageSpan(it, ImageSpan.ALIGN_BOTTOM)
                // Same placeholder rule as the left icon, so that length - 1 is never negative.
                val spanned = SpannableString(if ((text + sp).isEmpty()) " " else text + sp)
                // The image span replaces the last padding space, mirroring the left icon.
                spanned.setSpan(
                    imageSpan,
                    spanned.length - 1,
                    spanned.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                transformationMethod = null
                setText(spanned)
            }
        } else {
            setText(text)
        }
    }

    private fun getSpaceString(): String {
        val iconPaddingPx = iconPadding
        // Ceiling division: with iconPadding 10 and unitWidth 4, 10/4 = 2 with remainder 2, giving
        // 3 spaces that together are at least as wide as the padding.
        val spaceCount: Int = iconPaddingPx / unitWidth + (if (iconPaddingPx % unitWidth == 0) 0 else 1)
        var spaces = ""
        (0 until spaceCount).forEach { _ ->
            spaces += " "
        }

        return spaces
    }

    private fun getActualText(): String {
        val text = this.text.toString()

        // Unknown values fall through and leave the text unchanged. Values 11 and 12 behave like
        // 1.
        when(textTransform) {
            0 -> return text
            1 -> return text.uppercase(Locale.getDefault())
            // Capitalize the first letter
            2 -> return text.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
            // Capitalize the first letter of every word
            3 -> {
                // Splits on single spaces only. Runs of spaces produce empty pieces that are
                // re-joined with a space each, so inner spacing is kept and trim only removes the
                // trailing separator. For example, "hello world" becomes "Hello World".
                var ret = ""
                text.split(" ").forEach {
                    ret += it.replaceFirstChar { c -> if (c.isLowerCase()) c.titlecase(Locale.getDefault()) else c.toString() } + " "
                }
                return ret.trim()
            }
            11 -> return text.uppercase(Locale.getDefault())
            12 -> return text.uppercase(Locale.getDefault())
        }
        return text
    }

    private fun updateStyle() {
        // Values with no branch, including 0, leave both paints and cornerRadius as they were.
        // Where alpha is set, it comes after the colour, because assigning color also replaces the
        // paint's alpha.
        when(style) {
            // Button View Style 1 - Gradient background
            1 -> {
                // Uses the stored width. It is 0 during construction, which is why onSizeChanged
                // calls this method again.
                fillPaint.shader = LinearGradient(0f, 0f, width.toFloat(), 0f, Color.parseColor("#11A590"), Color.parseColor("#11A590"), android.graphics.Shader.TileMode.CLAMP)
                cornerRadius = DeviceUtil.dpToPx(25)
                setTextColor(context.getColor(R.color.c_white))
            }
            // Button View Style 2 - Filled background and white stroke
            2 -> {
                strokePaint.shader = LinearGradient(0f, 0f, width.toFloat(), 0f, Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"), android.graphics.Shader.TileMode.CLAMP)
                strokePaint.style = Paint.Style.STROKE
                strokePaint.strokeWidth = DeviceUtil.dpToPx(2).toFloat()
                setTextColor(context.getColor(R.color.c_white))
                fillPaint.color = context.getColor(R.color.c1E2444)
                fillPaint.style = Paint.Style.FILL
                cornerRadius = DeviceUtil.dpToPx(25)
            }
            // Button View Style 3 - Black background
            3 -> {
                setTextColor(context.getColor(R.color.c_white))
                fillPaint.color = context.getColor(R.color.c222222)
                fillPaint.style = Paint.Style.FILL
                cornerRadius = DeviceUtil.dpToPx(5)
            }
            // Button View Style 4 - White background and Gray stroke
            4 -> {
                setTextColor(context.getColor(R.color.c333333))

                strokePaint.style = Paint.Style.STROKE
                strokePaint.color = context.getColor(R.color.cB4B4B4)
                strokePaint.strokeWidth = DeviceUtil.dpToPx(1).toFloat()

                fillPaint.color = context.getColor(R.color.c_white)
                fillPaint.style = Paint.Style.FILL
                cornerRadius = DeviceUtil.dpToPx(5)
            }
            // Button View Style 5 - Dark gray background
            5 -> {
                setTextColor(context.getColor(R.color.c_white))
                fillPaint.color = context.getColor(R.color.c333333)
                fillPaint.style = Paint.Style.FILL
                cornerRadius = DeviceUtil.dpToPx(5)
            }
            // Button View Style 6 - Transparent background and white stroke
            6 -> {
                setTextColor(context.getColor(R.color.c_white))

                strokePaint.style = Paint.Style.STROKE
                strokePaint.color = context.getColor(R.color.c_white)
                strokePaint.strokeWidth = DeviceUtil.dpToPx(1).toFloat()
                strokePaint.alpha = 40

                fillPaint.color = context.getColor(R.color.c_white)
                fillPaint.alpha = 10
                fillPaint.style = Paint.Style.FILL
                cornerRadius = DeviceUtil.dpToPx(5)
            }
            // Button View Style 7 - Black transparent background and white stroke
            7 -> {
                setTextColor(context.getColor(R.color.c_white))

                strokePaint.style = Paint.Style.STROKE
                strokePaint.color = context.getColor(R.color.c_white)
                strokePaint.strokeWidth = DeviceUtil.dpToPx(1).toFloat()
                strokePaint.alpha = 40

                fillPaint.color = context.getColor(R.color.c_black)
                fillPaint.alpha = 10
                fillPaint.style = Paint.Style.FILL
                cornerRadius = DeviceUtil.dpToPx(5)
            }
            // Button View Style 8 - Black transparent background (rounded)
            8 -> {
                setTextColor(Color.parseColor("#B3FFFFFF"))
                fillPaint.color = context.getColor(R.color.c_black)
                fillPaint.alpha = 40
                fillPaint.style = Paint.Style.FILL
                cornerRadius = DeviceUtil.dpToPx(25)
            }
            // Button View Style 9 - Black transparent background (rounded), white text
            9 -> {
                setTextColor(context.getColor(R.color.c_white))
                fillPaint.color = context.getColor(R.color.c_black)
                fillPaint.style = Paint.Style.FILL
                fillPaint.alpha = 40
                cornerRadius = DeviceUtil.dpToPx(25)
            }
            // Button View Style 10 - Transparent background
            10 -> {
                // This branch leaves cornerRadius at its previous value.
                fillPaint.color = context.getColor(R.color.transparent)
                fillPaint.style = Paint.Style.FILL
            }
            // Button View Style 11
            11 -> {
                fillPaint.shader = LinearGradient(0f, 0f, width.toFloat(), 0f, Color.parseColor("#11A590"), Color.parseColor("#11A590"), android.graphics.Shader.TileMode.CLAMP)
                cornerRadius = DeviceUtil.dpToPx(5)
                setTextColor(context.getColor(R.color.c_white))
            }
            // Button View Style 12
            12 -> {
                fillPaint.color = context.getColor(R.color.c_white)
                fillPaint.alpha = 50
                fillPaint.style = Paint.Style.FILL
                cornerRadius = DeviceUtil.dpToPx(5)
                setTextColor(context.getColor(R.color.c_white))
            }
            // Button View Style 31
            31 -> {
                setTextColor(context.getColor(R.color.c_white))
                fillPaint.color = context.getColor(R.color.c1E2444)
                fillPaint.style = Paint.Style.FILL

                cornerRadius = DeviceUtil.dpToPx(5)
            }
            // Button View Style 41
            41 -> {
                setTextColor(context.getColor(R.color.c25C9A5))

                strokePaint.style = Paint.Style.STROKE
                strokePaint.color = context.getColor(R.color.c25C9A5)
                strokePaint.strokeWidth = DeviceUtil.dpToPx(1).toFloat()

                fillPaint.color = context.getColor(R.color.c_white)
                fillPaint.style = Paint.Style.FILL
                cornerRadius = DeviceUtil.dpToPx(5)
            }
        }

        // Both setStyle and onSizeChanged depend on this redraw after the paints change.
        invalidate()
    }

    private fun startPressAnimation(duration: Int) {
        // Scales from 96% to full size around the horizontal centre and bottom edge. The fill
        // flags keep the end state of scale 1 after the animation finishes.
        val animation = ScaleAnimation(
            0.96f, 1f, 0.96f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1f
        )
        animation.duration = duration.toLong()
        animation.repeatCount = 0
        animation.interpolator = AccelerateDecelerateInterpolator()
        animation.fillAfter = true
        animation.fillBefore = true
        animation.isFillEnabled = true

        startAnimation(animation)
    }

    fun setColor(color: Int) {
        // Only the colour is changed. If an earlier style installed a shader on fillPaint, the
        // shader still determines the fill.
        fillPaint.color = color
        invalidate()
    }

    /**
     * The new text is set first, so updateText transforms and decorates the plain new string
     * instead of previously padded text.
     */
    fun setButtonText(newText: String) {
        this.setText(newText)
        updateText()
    }

    fun setStyle(style: Int) {
        this.style = style
        updateStyle()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (hasShadow) {
            // Current view width; the height is the one stored by onSizeChanged.
            drawWidth = getWidth()
            drawHeight = height

            // These are the styles that configure strokePaint. The rectangle is inset by 5 px so
            // the stroke is not clipped at the view's edges.
            if (style == 2 || style == 4 || style == 41 || style == 6 || style == 7) {
                bounds.set(5f, 5f, (drawWidth - 5).toFloat(), (drawHeight - 5).toFloat())
                canvas.drawRoundRect(bounds, cornerRadius.toFloat(), cornerRadius.toFloat(), fillPaint)
                canvas.drawRoundRect(bounds, cornerRadius.toFloat(), cornerRadius.toFloat(), strokePaint)
            } else {
                // Other styles fill the whole view with no border.
                bounds.set(0f, 0f, (drawWidth + 0).toFloat(), (drawHeight + 0).toFloat())
                canvas.drawRoundRect(bounds, cornerRadius.toFloat(), cornerRadius.toFloat(), fillPaint)
            }
        }

        // Called last, so the text and any icon spans are drawn on top of the custom background.
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        width = w
        height = h

        // Rebuilds paints such as gradients that depend on width. updateStyle then invalidates the
        // view.
        updateStyle()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (hasShadow) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Passing false lets the parent keep intercepting the gesture, for example to
                // scroll.
                parent?.requestDisallowInterceptTouchEvent(false)
            } else if (event.action == MotionEvent.ACTION_UP) {
                startPressAnimation(pressDuration)
            }
        }

        // Always delegates, so normal click handling and the returned result are unchanged by the
        // animation logic.
        return super.onTouchEvent(event)
    }
}
