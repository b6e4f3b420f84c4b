/*
 * Replaces any error with BigDecimal zero and, unlike the balance handlers, logs nothing.
 */
package com.alrobex.wallet.ui.sendToken.amount

import io.reactivex.functions.Function
import java.math.BigDecimal

internal object ZeroFeeOnError : Function<Throwable, BigDecimal> {
    override fun apply(it: Throwable): BigDecimal = BigDecimal.ZERO
}
