/*
 * Builds the rows of one transaction when the view is created, from the model that newInstance
 * set. Rows are appended to layoutDetail in a fixed order: hash, then time, then one row per entry
 * of the model's items, each through a TransactionDetailView whose root view is added.
 */
package com.alrobex.wallet.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.wallet.util.DateUtils
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.custom.view.TransactionDetailView
import com.alrobex.wallet.model.pojo.transaction.TransactionModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoidpay.zoidpaywallet.R

/**
 * Bottom sheet for one transaction of the home list: title, amount, then rows for the hash (copy
 * and explorer menu), time and the transaction's own detail items (its status among them).
 */
class TransactionDetailSheet : BottomSheetDialogFragment() {

    private var model: TransactionModel? = null

    companion object {
        fun newInstance(model: TransactionModel) = TransactionDetailSheet().apply { this.model = model }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_transaction_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no model the sheet stays as the layout draws it, with no title, amount or rows.
        val tx = model ?: return
        view.findViewById<FontText>(R.id.txtTitle).text = tx.title
        // A missing symbol leaves the amount with a trailing space, e.g. "1.5 ".
        view.findViewById<FontText>(R.id.txtAmount).text = "${tx.amount} ${tx.symbol ?: ""}"
        val rows = view.findViewById<LinearLayout>(R.id.layoutDetail)
        val ctx = requireContext()
        rows.addView(TransactionDetailView(ctx, getString(R.string.transaction_hash), tx.hash ?: "", "", true).rootView)
        rows.addView(TransactionDetailView(ctx, getString(R.string.transaction_time),
            with(DateUtils.Companion) { formatTimestamp(tx.timestamp, "HH:mm dd/MM/yyyy", 1000L) }, "", false).rootView)
        tx.items.forEach {
            // Each item's value falls back from message to defaultValue to an empty string, and
            // the last flag is set only when the item carries a hash, as it is for the hash row.
            rows.addView(TransactionDetailView(ctx, it.label ?: "", it.message ?: it.defaultValue ?: "", "", it.hash != null).rootView)
        }
    }
}
