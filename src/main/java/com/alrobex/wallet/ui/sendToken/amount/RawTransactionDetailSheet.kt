/*
 * Shows a bottom sheet describing a raw transaction held in a RawTransactionViewModel: an optional
 * message, the fee, the encoded call data as hex, and one row per parameter. newInstance supplies
 * the model. setupDialog then inflates the sheet, hooks the bottom-sheet behavior and fills the
 * views from the model. Dragging the sheet to hidden dismisses the fragment, and a copy button
 * puts the hex on the clipboard.
 */
package com.alrobex.wallet.ui.sendToken.amount

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.ClipboardManager
import android.view.View
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import app.chain.service.MessageSignerBuilder
import app.eth.util.EthConverter
import app.network.NetworkConfig
import app.candidate.detail.RawTransactionViewModel
import app.res.ResourceIds
import app.wallet.core.util.AppLogger
import app.wallet.util.Toaster
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.custom.view.TransactionDetailView
import com.zoidpay.zoidpaywallet.R

class RawTransactionDetailSheet : BottomSheetDialogFragment() {

    /**
     * Set only by newInstance; if it is unset, the access in populateViews throws, and the
     * exception is caught and logged.
     */
    private lateinit var model : RawTransactionViewModel

    companion object {

        fun newInstance (model : RawTransactionViewModel) : RawTransactionDetailSheet {
            val fragment = RawTransactionDetailSheet()
            fragment.model = model
            return fragment
        }
    }

    /**
     * Dismisses the dialog once the sheet is swiped fully hidden, so the fragment does not stay
     * with nothing visible.
     */
    private inner class BottomSheetStateListener : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }

    }

    private fun populateViews (sheetView : View) {
        try {

            val containerView = sheetView.findViewById<LinearLayout>(R.id.containerView)
            val containerMsg = sheetView.findViewById<LinearLayout>(R.id.containerMsg)
            val txtMessage = sheetView.findViewById<FontText>(R.id.txtMessage)
            val txtTransactionFee = sheetView.findViewById<FontText>(R.id.txtTransactionFee)
            val txtTransactionHex = sheetView.findViewById<FontText>(R.id.txtTransactionHex)

            // An empty message hides its whole container instead of showing a blank row.
            if ( model.message.length > 0) {
                txtMessage.text = model.message
                containerMsg.visibility = View.VISIBLE
            } else {
                containerMsg.visibility = View.GONE
            }

            // The fee is gasLimit times gasPrice in wei; for example, 21000 gas at 2000000000 wei
            // gives 42000000000000 wei before conversion.
            val f = model.gasLimit.multiply(model.gasPrice)
            // toPlainString keeps the converted amount out of exponent notation.
            val fee = String.format("%s %s", EthConverter.INSTANCE.weiToEth(f).toPlainString(), getString(R.string.tomocap))
            txtTransactionFee.text = fee

            // The encoder is built for the currently configured network provider before the method
            // and params are encoded.
            val txBuilder = MessageSignerBuilder()
            txBuilder.setNetwork(NetworkConfig.accessor.getProvider())
            val msgSigner = txBuilder.buildClient()

            txtTransactionHex.text = msgSigner.encodeFunctionCall(model.method, model.params)

            // Clearing first prevents duplicate parameter rows if the views are filled again.
            containerView.removeAllViews()

            sheetView.findViewById<LinearLayout>(ResourceIds.containerCopyHex).setOnClickListener {
                val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.text = txtTransactionHex.text
                Toaster.show(R.string.hash_copied)
            }

            for ( p in model.params ) {
                // Each row uses the first and third element of a parameter.
                val d = TransactionDetailView(requireContext(), p.first, p.third,"", false)
                containerView.addView(d.rootView)
            }

        } catch ( e : Exception ) {
            AppLogger.logException(e)
        }
    }

    private val bottomSheetCallback = BottomSheetStateListener()

    override fun dismiss() {

        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NORMAL,
            R.style.CustomBottomSheetDialogTheme
        )
    }

    /**
     * Builds the content here rather than in onCreateView, so the bottom-sheet container exists to
     * hold the behavior.
     */
    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val sheetView =
            View.inflate(context, R.layout.fragment_raw_transaction_detail, null)
        dialog.setContentView(sheetView)
        // The parent is the sheet container, available only after setContentView; its
        // CoordinatorLayout params carry the behavior.
        val parent = sheetView.parent as View
        val params = parent.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior
        if (behavior is BottomSheetBehavior<*>) {
            behavior.addBottomSheetCallback(bottomSheetCallback)
        }
        val layoutParams = dialog.window?.attributes
        // A dim of 0.8 darkens the screen behind the sheet strongly.
        layoutParams?.dimAmount = 0.8f
        dialog.window?.attributes = layoutParams

        // Populates last, once the content view and behavior callback are in place.
        populateViews(sheetView)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)

    }

    override fun onDestroyView() {

        super.onDestroyView()
    }


}
