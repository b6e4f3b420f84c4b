package com.alrobex.wallet.ui.tokenList

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Subscribe hook that deliberately ignores the disposable.
 */
object EmptyConsumer : Consumer<Disposable> {

    override fun accept(t: Disposable?) {
        // Nothing to do on subscribe
    }
}
