package com.alrobex.wallet.custom.view.wheelPicker

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * Wheel of items shown by their toString(), on the platform's NumberPicker wheel.
 */
class WheelPicker @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : NumberPicker(context, attrs) {

    private var data: List<Any?> = emptyList()

    init {
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        wrapSelectorWheel = false
    }

    fun setData(items: List<Any?>) {
        data = ArrayList(items)
        // The labels must be cleared before the range shrinks, and set after it grows.
        displayedValues = null
        minValue = 0
        maxValue = (data.size - 1).coerceAtLeast(0)
        if (data.isNotEmpty()) {
            displayedValues = data.map { it.toString() }.toTypedArray()
        }
    }

    fun setSelectedItemPosition(position: Int) {
        if (position in data.indices) value = position
    }
}
