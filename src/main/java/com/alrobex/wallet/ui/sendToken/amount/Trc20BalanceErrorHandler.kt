package com.alrobex.wallet.ui.sendToken.amount

import app.wallet.core.util.AppLogger
import g.c.d0.o
import java.math.BigDecimal

internal object Trc20BalanceErrorHandler : o<Throwable, BigDecimal> {
    /**
     * Logs the failure and substitutes a zero balance instead of propagating it.
     */
    override fun apply(it: Throwable): BigDecimal {
        AppLogger.log("AmountInputFragment > getTRC20Balance: ${it.localizedMessage}")
        return BigDecimal.ZERO
    }
}
