package com.alrobex.wallet.ui.sendToken.amount

import g.c.d0.g_2

internal object NoOpErrorConsumer : g_2<Throwable> {
    /**
     * Errors passed here are neither logged nor rethrown, only swallowed.
     */
    override fun accept(e: Throwable) = Unit
}
