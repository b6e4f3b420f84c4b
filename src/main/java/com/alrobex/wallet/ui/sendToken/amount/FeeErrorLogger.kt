package com.alrobex.wallet.ui.sendToken.amount

import app.wallet.core.util.AppLogger
import g.c.d0.g_2

internal object FeeErrorLogger : g_2<Throwable> {
    /**
     * Logs the message and records the full exception; nothing is rethrown.
     */
    override fun accept(e1: Throwable) {
        AppLogger.log("AmountInputFragment > calculateFee: ${e1.localizedMessage}")
        AppLogger.logException(e1)
    }
}
