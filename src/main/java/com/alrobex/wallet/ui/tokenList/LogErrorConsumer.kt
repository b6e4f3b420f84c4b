/*
 * Logs any error it receives through AppLogger under a fixed label, as a doOnError hook.
 */
package com.alrobex.wallet.ui.tokenList

import app.wallet.core.util.AppLogger
import io.reactivex.functions.Consumer

object LogErrorConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable?) {
        AppLogger.log("HomePresenter > getOtherAssetsBalance 2: $t")
    }
}
