/*
 * Recovers from an error by logging its message under a getTomoBalance tag and returning
 * BigInteger zero, so the stream continues.
 */
package com.alrobex.wallet.ui.sendToken.amount

import app.wallet.core.util.AppLogger
import io.reactivex.functions.Function
import java.math.BigInteger

internal object TomoBalanceErrorFallback : Function<Throwable, BigInteger> {
    override fun apply(it: Throwable): BigInteger {
        AppLogger.log("AmountInputFragment > getTomoBalance: ${it.localizedMessage}")
        return BigInteger.ZERO
    }
}
