/*
 * Logs each item it receives through AppLogger under a fixed label, as a doOnNext hook.
 */
package com.alrobex.wallet.ui.tokenList

import app.wallet.core.util.AppLogger
import io.reactivex.functions.Consumer

object LogNextConsumer : Consumer<Any> {

    override fun accept(t: Any?) {
        AppLogger.log("HomePresenter > getOtherAssetsBalance 1: $t")
    }
}
