/*
 * A text view that, outside the layout editor, reads a font name and a case code from its styled
 * attributes. It sets a typeface from the asset file "font/<name>", then swaps in FontManager's
 * typeface for the same name while keeping the current style. Finally it rewrites its own text by
 * the case code.
 */
package com.alrobex.wallet.custom.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import app.res.StyleableAttrs

import app.wallet.font.util.FontManager

class FontText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatTextView(context, attrs, defStyle) {

    init {
        // Skipped in the layout editor preview, so no assets are loaded and no text is rewritten
        // there.
        if (!isInEditMode) {
            var ta = context.obtainStyledAttributes(attrs, StyleableAttrs.attrSetA)
            val fontName = ta.getString(2)
            val caseCode = ta.getInteger(0, 0)
            ta.recycle()

            // A null or empty name leaves the typeface that the superclass already applied.
            if (fontName != null && fontName != "") {
                typeface = Typeface.createFromAsset(context.assets, "font/$fontName")
            }

            ta = context.obtainStyledAttributes(attrs, StyleableAttrs.attrSetA)
            if (ta != null) {
                val fontNameB = ta!!.getString(2)
                if (!TextUtils.isEmpty(fontNameB)) {
                    val fontManager = FontManager.getInstance()!!
                    val tf = fontManager.getTypeface(fontNameB)
                    val textSize = textSize
                    var style = 0
                    // Keeps the style of the typeface now in place, which may be the asset
                    // typeface just set, when FontManager's typeface replaces it.
                    if (typeface != null) {
                        style = typeface.getStyle()
                    }
                    // If FontManager returns null, whatever typeface was set before stays.
                    if (tf != null) {
                        this.setTypeface(tf, style)
                    }
                }
                ta.recycle()
            }
            // The superclass constructor has already applied the XML text by this point, so the
            // formatted copy replaces it.
            text = formatText(caseCode)
        }
    }

    // 1 upper-cases the text, 2 capitalizes it, 3 capitalizes each word; any other code keeps it
    private fun formatText(caseCode: Int): String {

        var formattedText = this.text.toString()

        when (caseCode) {
            1 -> formattedText = formattedText.toUpperCase()
            2 -> formattedText = formattedText.capitalize()
            3 -> {
                // Splitting on single spaces keeps empty pieces, so "hello  world" gives ["hello",
                // "", "world"] and rejoining yields "Hello  World" with the double space kept.
                val temp = formattedText.split(" ").filterNotNull()
                formattedText = ""
                for (s in temp) {
                    formattedText += "${s.capitalize()} "
                }
                // Drops the space the loop adds after the last word, along with any trailing
                // spaces of the original.
                formattedText = formattedText.trimEnd()
            }
        }

        return formattedText
    }
}
