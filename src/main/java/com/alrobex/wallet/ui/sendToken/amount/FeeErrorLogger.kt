/*
 * Handles an error by logging its message under a calculateFee tag, then logging the exception
 * itself.
 */
package com.alrobex.wallet.ui.sendToken.amount

import app.wallet.core.util.AppLogger
import io.reactivex.functions.Consumer

internal object FeeErrorLogger : Consumer<Throwable> {
    override fun accept(e1: Throwable) {
        AppLogger.log("AmountInputFragment > calculateFee: ${e1.localizedMessage}")
        AppLogger.logException(e1)
    }
}
