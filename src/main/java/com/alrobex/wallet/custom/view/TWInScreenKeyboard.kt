/*
 * Turns taps on eleven keys (digits 0 to 9 and a decimal point) and a delete button into an amount
 * string, and reports each change to a single TextChangeListener. The key callbacks are wired once
 * in init and call pressKey or deleteLast. pressKey hands off to setText or appendText, which
 * clear the empty flag and notify the listener. While empty is true, the listener receives
 * emptyText instead of currentText. setCurrentText and setEmptyText change this shared state
 * without notifying anyone.
 */
package com.alrobex.wallet.custom.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.wallet.util.ScaleTouchListener
import com.zoidpay.zoidpaywallet.R

/**
 * Custom on-screen numeric keyboard for amount input.
 */
class TWInScreenKeyboard @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Notified when the keyboard text changes.
     */
    interface TextChangeListener {
        /**
         * @param text current input text, or the empty text when nothing is entered
         * @param isEmpty true if nothing is entered and [text] is the empty text
         */
        fun onTextChanged(text: String, isEmpty: Boolean)
    }

    /**
     * Characters typed so far; it becomes "" only together with empty turning true, since setText
     * and appendText always leave it non-empty.
     */
    private var currentText = ""
    /**
     * Placeholder sent to the listener instead of currentText while the input is empty; it is
     * never written into currentText.
     */
    private var emptyText = "0"
    private var empty = true
    private var listener: TextChangeListener? = null

    /**
     * The layout must be inflated into this view before setupKeys, because findViewById searches
     * only this view's children for the key views.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_tw_keyboard, this, true)
        orientation = VERTICAL
        setupKeys()
    }

    /**
     * Each key gets its own ScaleTouchListener that forwards a fixed one-character string; txtK10
     * is the decimal point and llContainerDelete removes the last character.
     */
    private fun setupKeys() {
        findViewById<FontText>(R.id.txtK0).apply {
            setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                override fun onTapped(v: View?) { pressKey("0") }
            }))
        }
        findViewById<FontText>(R.id.txtK1).apply {
            setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                override fun onTapped(v: View?) { pressKey("1") }
            }))
        }
        findViewById<FontText>(R.id.txtK2).apply {
            setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                override fun onTapped(v: View?) { pressKey("2") }
            }))
        }
        findViewById<FontText>(R.id.txtK3).apply {
            setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                override fun onTapped(v: View?) { pressKey("3") }
            }))
        }
        findViewById<FontText>(R.id.txtK4).apply {
            setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                override fun onTapped(v: View?) { pressKey("4") }
            }))
        }
        findViewById<FontText>(R.id.txtK5).apply {
            setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                override fun onTapped(v: View?) { pressKey("5") }
            }))
        }
        findViewById<FontText>(R.id.txtK6).apply {
            setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                override fun onTapped(v: View?) { pressKey("6") }
            }))
        }
        findViewById<FontText>(R.id.txtK7).apply {
            setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                override fun onTapped(v: View?) { pressKey("7") }
            }))
        }
        findViewById<FontText>(R.id.txtK8).apply {
            setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                override fun onTapped(v: View?) { pressKey("8") }
            }))
        }
        findViewById<FontText>(R.id.txtK9).apply {
            setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                override fun onTapped(v: View?) { pressKey("9") }
            }))
        }
        findViewById<FontText>(R.id.txtK10).apply {
            setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                override fun onTapped(v: View?) { pressKey(".") }
            }))
        }
        findViewById<LinearLayout>(R.id.llContainerDelete).apply {
            setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                override fun onTapped(v: View?) { deleteLast() }
            }))
        }
    }

    private fun pressKey(key: String) {
        when (key) {
            "0" -> {
                // A leading zero on empty input is dropped, so the display stays on emptyText and
                // the listener is not called.
                if (empty) return
                // A lone "0" is set to "0" again, which notifies without producing "00", while
                // "0.5" plus 0 appends to give "0.50".
                if (currentText == "0") setText(key) else appendText(key)
            }
            "." -> {
                // On empty input the point starts the text as "0." rather than a bare "."; a
                // second point is dropped without a callback, so "1.5" stays "1.5".
                if (empty) {
                    setText("0.")
                } else if (!currentText.contains(".")) {
                    appendText(key)
                }
            }
            else -> {
                // Replaces rather than appends, so the placeholder or a "0" set through
                // setCurrentText becomes "7" on key 7, not "07".
                if (empty || currentText == emptyText || currentText == "0") {
                    setText(key)
                } else {
                    appendText(key)
                }
            }
        }
    }

    private fun setText(text: String) {
        empty = false
        currentText = text
        listener?.onTextChanged(text, empty)
    }

    private fun appendText(text: String) {
        empty = false
        currentText += text
        listener?.onTextChanged(currentText, empty)
    }

    /**
     * Example: "12" becomes "1" and is reported as ("1", false); another delete gives "", sets
     * empty and reports (emptyText, true). Deleting while already empty still reports (emptyText,
     * true).
     */
    private fun deleteLast() {
        if (!empty && currentText.isNotEmpty()) {
            currentText = currentText.substring(0, currentText.length - 1)
            if (currentText.isEmpty()) {
                empty = true
                listener?.onTextChanged(emptyText, true)
            } else {
                listener?.onTextChanged(currentText, empty)
            }
        } else {
            listener?.onTextChanged(emptyText, true)
        }
    }

    fun isEmpty(): Boolean = empty

    fun setEmptyText(emptyText: String) {
        this.emptyText = emptyText
    }

    /**
     * Does not notify the listener; passing "" marks the keyboard empty, and a value equal to "0"
     * or emptyText is replaced by the next digit pressed.
     */
    fun setCurrentText(currentText: String) {
        this.currentText = currentText
        empty = currentText.isEmpty()
    }

    fun setCallback(callback: TextChangeListener) {
        listener = callback
    }
}
