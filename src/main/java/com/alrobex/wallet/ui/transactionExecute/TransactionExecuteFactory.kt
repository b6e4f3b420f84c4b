package com.alrobex.wallet.ui.transactionExecute

import app.candidate.detail.SendTransactionViewModel

/**
 * The native coin (or no token) is sent by TomoTransactionPresenter, any other token by
 * TokenTransactionPresenter.
 */
object TransactionExecuteFactory {
    fun create(model: SendTransactionViewModel?, view: TransactionExecuteView): TransactionExecutePresenter {
        val token = model?.token
        return if (token == null || token.isEth()) TomoTransactionPresenter(view) else TokenTransactionPresenter(view)
    }
}
