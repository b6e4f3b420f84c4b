/*
 * Dismisses a given MaterialDialog, either as a Kotlin function value or through the direct
 * dismissDialog call.
 */
package com.alrobex.wallet.ui.sendToken.amount

import com.afollestad.materialdialogs.MaterialDialog

internal object DialogDismisser : Function1<MaterialDialog, kotlin.Unit> {

    fun dismissDialog(it: MaterialDialog) {
        it.dismiss()
    }

    override fun invoke(p1: MaterialDialog) {
        dismissDialog(p1)
    }
}
