/*
 * Shows one token's balance next to the active wallet's address and hands that token back to the
 * caller when the user chooses to send it. newInstance stores the token and the callback in fields
 * before the sheet is shown. onViewCreated then reads the active wallet once and fills the name,
 * balance, address text and QR image from it. The address read there is the same value the tap
 * handler later puts on the clipboard.
 */
package com.alrobex.wallet.ui.home

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import app.candidate.detail.AccountTokenViewModel
import app.wallet.core.util.AppLogger
import app.wallet.interact.WalletInteract
import app.wallet.util.ScaleTouchListener
import app.wallet.util.Toaster
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.custom.view.TWButton
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoidpay.zoidpaywallet.R
import net.glxn.qrgen.android.QRCode

/**
 * Bottom sheet for one token of a list: the token's balance, the active wallet's address as QR
 * code and text (a tap copies it), and a send button that hands the token to the callback.
 */
class AddressDetailFragment : BottomSheetDialogFragment() {

    interface AddressDetailCallback {
        fun onSend(viewModel: AccountTokenViewModel?)
    }

    private var viewModel: AccountTokenViewModel? = null
    private var callback: AddressDetailCallback? = null

    companion object {
        fun newInstance(viewModel: AccountTokenViewModel, callback: AddressDetailCallback) =
            AddressDetailFragment().apply {
                this.viewModel = viewModel
                this.callback = callback
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_address_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no active wallet the address is an empty string, so the text field and QR code are
        // built from "" and a tap copies the empty string.
        val address = WalletInteract(null).getActiveWallet(true)?.address ?: ""
        view.findViewById<FontText>(R.id.txtTokenName).text = viewModel?.tokenName
        view.findViewById<FontText>(R.id.txtBalance).text = "${viewModel?.tokenBalance} ${viewModel?.tokenSymbol}"
        view.findViewById<FontText>(R.id.txtWalletAddress).text = address
        try {
            // The QR bitmap is 500 by 500 pixels; if encoding throws, the error is logged and the
            // image view keeps whatever the layout gives it.
            view.findViewById<ImageView>(R.id.imgQrCode).setImageBitmap(QRCode.from(address).withSize(500, 500).bitmap())
        } catch (e: Exception) {
            AppLogger.error(e)
        }
        view.findViewById<LinearLayout>(R.id.layoutWalletAddress).setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
            override fun onTapped(view: View?) {
                val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip is labelled "address" and holds the same text that txtWalletAddress
                // shows.
                clipboard.setPrimaryClip(ClipData.newPlainText("address", address))
                Toaster.show(R.string.address_copied)
            }
        }))
        view.findViewById<TWButton>(R.id.btnSendToken).setOnClickListener {
            // The sheet is dismissed before the callback runs, and the callback receives the same
            // view model that filled the sheet.
            dismiss()
            callback?.onSend(viewModel)
        }
    }
}
