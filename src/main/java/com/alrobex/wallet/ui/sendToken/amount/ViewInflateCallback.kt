package com.alrobex.wallet.ui.sendToken.amount

import android.view.View
import android.view.ViewGroup

/**
 * Adds the view to parent before callback runs; a null parent throws.
 */
class ViewInflateCallback(private val callback : (View) -> Unit) : d.c.a.a.e_2 {
    override fun a(view : View,
                 resid: Int,
                 parent: ViewGroup?) {
        parent!!.addView(view)
        callback.invoke(view)
    }
}
