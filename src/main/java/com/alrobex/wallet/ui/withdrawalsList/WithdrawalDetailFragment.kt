package com.alrobex.wallet.ui.withdrawalsList

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.candidate.detail.WithdrawItemViewModel
import app.navigation.WithdrawRouter
import app.wallet.util.DateUtils
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.custom.view.TransactionDetailView
import com.alrobex.wallet.model.pojo.reward.WithdrawData
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.zoidpay.zoidpaywallet.R

// A Java static field named Companion is shadowed by its nested class in Kotlin; read it through a typed val.
private val withdrawRouter: WithdrawRouter.Companion = WithdrawRouter.Companion

/**
 * Bottom sheet for one withdrawal: amount and status, then rows for the transaction hash (copy and
 * explorer menu), block number and time, and for a withdrawable stake a button to withdraw it.
 */
class WithdrawalDetailFragment : BottomSheetDialogFragment() {

    /** The entry is kept in the arguments, so a sheet that the system makes again shows it too. */
    private val viewModel: WithdrawItemViewModel? by lazy {
        arguments?.getString("data")?.let { WithdrawItemViewModel(Gson().fromJson(it, WithdrawData::class.java), 0L) }
    }

    companion object {
        fun newInstance(viewModel: WithdrawItemViewModel) = WithdrawalDetailFragment().apply {
            arguments = Bundle().apply { putString("data", Gson().toJson(viewModel.data)) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_withdrawal_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val item = viewModel ?: return
        view.findViewById<FontText>(R.id.txtAmount).text = item.capacityText
        view.findViewById<FontText>(R.id.txtStatus).apply {
            text = item.statusLabel
            setTextColor(ContextCompat.getColor(context, item.statusColor))
        }
        val rows = view.findViewById<LinearLayout>(R.id.layoutDetail)
        val ctx = requireContext()
        rows.addView(TransactionDetailView(ctx, getString(R.string.transaction_hash), item.data.tx, "", true).rootView)
        rows.addView(TransactionDetailView(ctx, getString(R.string.block_number), item.data.blockNumber.toString(), "", false).rootView)
        rows.addView(TransactionDetailView(ctx, getString(R.string.transaction_time),
            with(DateUtils.Companion) { formatTimestamp(item.data.createdAt.toLong(), "HH:mm dd/MM/yyyy", 1000L) }, "", false).rootView)
        // A withdrawable stake leads on to the withdraw screen with this entry's data.
        if (item.data.status.toLowerCase() == "withdrawable") view.findViewById<View>(R.id.btnWithdraw).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                val host = requireActivity() as BaseActivity
                dismiss()
                withdrawRouter.openWithdraw(host, item.data)
            }
        }
    }
}
