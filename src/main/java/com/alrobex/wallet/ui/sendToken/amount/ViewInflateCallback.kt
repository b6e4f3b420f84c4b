/*
 * Turns AsyncLayoutInflater's finish callback into a lambda, adding the inflated view to its
 * parent before passing it on.
 */
package com.alrobex.wallet.ui.sendToken.amount

import android.view.View
import android.view.ViewGroup
import androidx.asynclayoutinflater.view.AsyncLayoutInflater

class ViewInflateCallback(private val callback : (View) -> Unit) : AsyncLayoutInflater.OnInflateFinishedListener {
    override fun onInflateFinished(view : View,
                 resid: Int,
                 parent: ViewGroup?) {
        parent!!.addView(view)
        callback.invoke(view)
    }
}
