package com.alrobex.wallet.ui.transactionList

/**
 * One filter of the transaction list, handed over as JSON under the "filter" extra. Type 1 keeps
 * the transactions of the token whose contract address is key; label names the filter.
 */
class TransactionFilter {
    var type: Int = 0
    var key: String? = null
    var label: String? = null
}
