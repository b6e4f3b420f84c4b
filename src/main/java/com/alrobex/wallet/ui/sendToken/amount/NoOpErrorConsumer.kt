/*
 * Swallows any error passed to it, with no logging or rethrow.
 */
package com.alrobex.wallet.ui.sendToken.amount

import io.reactivex.functions.Consumer

internal object NoOpErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) = Unit
}
