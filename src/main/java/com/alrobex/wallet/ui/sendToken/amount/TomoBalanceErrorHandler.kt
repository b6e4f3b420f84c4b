/*
 * Does the same as TomoBalanceErrorFallback: logs the message under a getTomoBalance tag and
 * returns BigInteger zero.
 */
package com.alrobex.wallet.ui.sendToken.amount

import app.wallet.core.util.AppLogger
import io.reactivex.functions.Function
import java.math.BigInteger

internal object TomoBalanceErrorHandler : Function<Throwable, BigInteger> {
    override fun apply(it: Throwable): BigInteger {
        AppLogger.log("AmountInputFragment > getTomoBalance: ${it.localizedMessage}")
        return BigInteger.ZERO
    }
}
