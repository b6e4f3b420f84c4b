package com.alrobex.wallet.ui.sendToken.amount

import io.reactivex.functions.Function

// Maps any error to Unit without further handling.
internal object ErrorIgnorer : Function<Throwable, kotlin.Unit> {
    override fun apply(t: Throwable) = ignoreError(t)

    /**
     * Empty body: the error is discarded, so apply always returns Unit.
     */
    fun ignoreError(it: Throwable) {
    }
}
