/*
 * Accepts a subscription's Disposable and does nothing with it, neither storing nor disposing it.
 */
package com.alrobex.wallet.ui.sendToken.amount

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal object DisposableConsumer : Consumer<Disposable> {
    override fun accept(b1: Disposable) = Unit
}
