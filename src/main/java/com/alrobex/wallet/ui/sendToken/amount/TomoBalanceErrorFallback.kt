package com.alrobex.wallet.ui.sendToken.amount

import app.wallet.core.util.AppLogger
import g.c.d0.o
import java.math.BigInteger

internal object TomoBalanceErrorFallback : o<Throwable, BigInteger> {
    /**
     * Same behaviour as TomoBalanceErrorHandler: log, then fall back to zero.
     */
    override fun apply(it: Throwable): BigInteger {
        AppLogger.log("AmountInputFragment > getTomoBalance: ${it.localizedMessage}")
        return BigInteger.ZERO
    }
}
