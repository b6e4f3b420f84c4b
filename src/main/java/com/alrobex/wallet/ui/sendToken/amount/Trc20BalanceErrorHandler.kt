/*
 * Recovers from an error by logging its message under a getTRC20Balance tag and returning
 * BigDecimal zero instead.
 */
package com.alrobex.wallet.ui.sendToken.amount

import app.wallet.core.util.AppLogger
import io.reactivex.functions.Function
import java.math.BigDecimal

internal object Trc20BalanceErrorHandler : Function<Throwable, BigDecimal> {
    override fun apply(it: Throwable): BigDecimal {
        AppLogger.log("AmountInputFragment > getTRC20Balance: ${it.localizedMessage}")
        return BigDecimal.ZERO
    }
}
