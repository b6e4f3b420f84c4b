/*
 * Builds one inflated detail row showing a label, a content string and an optional bracketed
 * second string. It attaches taps that copy the chosen string, send to it, or open it in a block
 * explorer. The constructor records hash mode and the active wallet's createFrom value. bindViews
 * then looks up the child views and calls setupActions, which decides clickability and button
 * visibility from those values. copyToClipboard, shareContent and the address case of
 * openInExplorer all pick their target the same way: the additional content if it validates as an
 * address, otherwise the main content.
 */
package com.alrobex.wallet.custom.view

import android.content.Context
import android.text.ClipboardManager
import android.view.LayoutInflater
import android.view.View
import app.eth.util.KeyValidator
import app.wallet.interact.WalletInteract
import app.candidate.detail.SendTransactionViewModel
import app.navigation.SendTokenNavigator
import app.network.ExplorerLinks
import app.wallet.core.util.AppLogger
import app.wallet.util.ScaleTouchListener
import app.wallet.util.Toaster
import com.alrobex.wallet.base.MainApplication
import com.alrobex.wallet.model.pojo.wallet.WalletType
import com.zoidpay.zoidpaywallet.R

/**
 * Builds a detail row showing a label, content, and an optional expandable menu with
 * copy/send/explorer actions for addresses and transaction hashes.
 */
class TransactionDetailView(
        private val mContext: Context,
        private val mLabel: String,
        private val mContent: String,
        private val mAdditionalContent: String = "",
        hashMode: Boolean = false,
        private val clickCallback: ScaleTouchListener.Callback? = null
) {
    /**
     * The value from getSelectedWalletAddress is overwritten in init by the active wallet's
     * createFrom value, which setupActions compares with WalletType constants to decide whether
     * Send is shown.
     */
    private var mWalletAddress: String? = WalletInteract(null).getSelectedWalletAddress()
    private var mHashMode = false

    /**
     * Inflated with no parent, so the row is not part of any view hierarchy until the caller adds
     * rootView itself.
     */
    val rootView: View =
            LayoutInflater.from(mContext).inflate(R.layout.item_transaction_detail, null)

    private var mContainer: View? = null
    private var mTxtLabel: FontText? = null
    private var mTxtContent: FontText? = null
    private var mTxtAdditionalContent: FontText? = null
    private var mContainerMenu: View? = null
    private var mBtnSend: View? = null
    private var mBtnCopy: View? = null
    private var mBtnExplorer: View? = null

    init {
        mHashMode = hashMode
        mWalletAddress = WalletInteract(null).getActiveWallet(true)?.createFrom
        bindViews()
    }

    private fun bindViews() {
        // Any exception during binding, such as a null view reaching a !! dereference, is logged
        // and swallowed, leaving the row partly filled and without actions.
        try {

            mContainer = rootView.findViewById(R.id.container)
            mTxtLabel = rootView.findViewById(R.id.txtLabel)
            mTxtContent = rootView.findViewById(R.id.txtMessage)
            mTxtAdditionalContent = rootView.findViewById(R.id.txtMessage2)
            mContainerMenu = rootView.findViewById(R.id.containerMenu)
            mBtnSend = rootView.findViewById(R.id.btnSendTomo)
            mBtnCopy = rootView.findViewById(R.id.btnCopy)
            mBtnExplorer = rootView.findViewById(R.id.btnViewOnScan)

            mTxtLabel!!.text = mLabel
            mTxtContent!!.text = mContent

            setupActions()
        } catch (e: Exception) {
            AppLogger.e(e)
        }
    }

    private fun setupActions() {
        // Click to toggle menu: only wallet addresses and hashes get menu options
        if (KeyValidator.INSTANCE.isValidAddress(mContent) ||
                        KeyValidator.INSTANCE.isValidAddress(mAdditionalContent) ||
                        mHashMode
        ) {
            // Rows whose content is neither an address nor a hash stay non-clickable, so their
            // menu can never be opened.
            mContainer?.setOnClickListener { toggleMenuVisibility() }
            mContainer?.setClickable(true)
        } else {
            mContainer?.setClickable(false)
        }

        if (mAdditionalContent.isEmpty()) {
            mTxtAdditionalContent?.visibility = View.GONE
        } else {
            mTxtAdditionalContent?.visibility = View.VISIBLE
            // The second string is shown in parentheses, so "abc" is displayed as "(abc)".
            mTxtAdditionalContent?.text = "($mAdditionalContent)"
        }

        // Only show "send" when the active wallet matches one of the two wallet types
        if (mWalletAddress != null &&
                        (mWalletAddress == WalletType.MNEMONIC ||
                                mWalletAddress == WalletType.PRIVATE_KEY)
        ) {
            mBtnSend?.visibility = View.VISIBLE
        } else {
            mBtnSend?.visibility = View.GONE
        }

        // transaction hashes don't support "send" action
        if (mHashMode) {
            // This runs after the wallet-type check, so hash mode hides Send even for mnemonic or
            // private-key wallets.
            mBtnSend!!.visibility = View.GONE
        }

        mBtnSend?.setOnTouchListener(
                ScaleTouchListener(
                        object : ScaleTouchListener.Callback {
                            override fun onTapped(v: View?) {
                                shareContent()
                            }
                        }
                )
        )

        mBtnCopy?.setOnTouchListener(
                ScaleTouchListener(
                        object : ScaleTouchListener.Callback {
                            override fun onTapped(v: View?) {
                                copyToClipboard()
                            }
                        }
                )
        )

        mBtnExplorer?.setOnTouchListener(
                ScaleTouchListener(
                        object : ScaleTouchListener.Callback {
                            override fun onTapped(v: View?) {
                                openInExplorer()
                            }
                        }
                )
        )

        clickCallback?.let {
            // The optional callback receives touches on the whole row, separately from the
            // container click that toggles the menu.
            rootView.setOnTouchListener(ScaleTouchListener(it))
        }
    }

    private fun toggleMenuVisibility() {
        // When mContainerMenu is null the else branch runs, and its safe call makes the toggle do
        // nothing.
        if (mContainerMenu != null && mContainerMenu!!.visibility == View.VISIBLE) {
            mContainerMenu?.visibility = View.GONE
        } else {
            mContainerMenu?.visibility = View.VISIBLE
        }
    }

    private fun copyToClipboard() {
        // prefer the additional content when it is a valid address
        val clipboardAddress =
                if (!KeyValidator.INSTANCE.isValidAddress(mAdditionalContent)) mContent
                else mAdditionalContent

        val mClipboardService =
                mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        mClipboardService.text = clipboardAddress
        // The toast mentions a hash in hash mode and an address otherwise, even though the copied
        // string is chosen the same way in both modes.
        Toaster.show(
                if (!mHashMode) R.string.address_copied else R.string.hash_copied
        )
    }

    private fun shareContent() {
        // prefer the additional content when it is a valid address
        val toAddress =
                if (!KeyValidator.INSTANCE.isValidAddress(mAdditionalContent)) mContent
                else mAdditionalContent

        // The view model carries only toAddress; if getCurrentScreen returns null, the tap does
        // nothing further.
        val sendTransactionViewModel = SendTransactionViewModel()
        sendTransactionViewModel.toAddress = toAddress
        // Launches the send screen from the screen in front, prefilled with toAddress.
        val screen = MainApplication.getInstance().getCurrentScreen() ?: return
        SendTokenNavigator.launcher.openSendTokenForTransaction(
                screen,
                sendTransactionViewModel,
                SendTokenNavigator.launcher.getTypeThree()
        )
    }

    private fun openInExplorer() {
        // Hash mode always opens mContent as a transaction and ignores the additional content;
        // otherwise the address is picked as in copyToClipboard.
        if (mHashMode) {
            ExplorerLinks.explorer.openTxInWebView(mContent)
        } else {
            val address =
                    if (!KeyValidator.INSTANCE.isValidAddress(mAdditionalContent)) mContent
                    else mAdditionalContent
            ExplorerLinks.explorer.openAddressInWebView(address)
        }
    }
}
