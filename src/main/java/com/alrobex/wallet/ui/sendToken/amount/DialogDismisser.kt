package com.alrobex.wallet.ui.sendToken.amount

import e.a.a.d_2

internal object DialogDismisser : Function1<d_2, kotlin.Unit> {

    fun dismissDialog(it: d_2) {
        it.dismiss()
    }

    /**
     * Delegates to dismissDialog so this object can be passed as a function.
     */
    override fun invoke(p1: d_2) {
        dismissDialog(p1)
    }
}
