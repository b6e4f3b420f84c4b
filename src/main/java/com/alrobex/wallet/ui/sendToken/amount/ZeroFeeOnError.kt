package com.alrobex.wallet.ui.sendToken.amount

import g.c.d0.o
import java.math.BigDecimal

internal object ZeroFeeOnError : o<Throwable, BigDecimal> {
    /**
     * Any failure becomes a zero fee, without logging the cause.
     */
    override fun apply(it: Throwable): BigDecimal = BigDecimal.ZERO
}
