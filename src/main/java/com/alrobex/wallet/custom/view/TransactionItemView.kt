/*
 * Builds one row of a transaction detail screen from a TransactionDetailItem: init inflates the
 * layout, then bindViews fills in the label and message and may attach a click handler. Tapping
 * the row opens a dialog that lists the item's copy value, when it has one, followed by a copy
 * entry. Picking the copy entry puts defaultValue on the clipboard, and picking the value opens
 * the item's transaction hash in the explorer web view. Errors while binding are logged, not
 * thrown.
 */
package com.alrobex.wallet.custom.view

import android.content.Context
import android.graphics.Color
import android.text.ClipboardManager
import android.view.LayoutInflater
import android.view.View
import app.network.ExplorerLinks
import app.wallet.interact.WalletInteract
import app.wallet.core.util.AppLogger
import app.wallet.util.ScaleTouchListener
import app.wallet.util.Toaster
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.alrobex.wallet.model.pojo.transaction.TransactionDetailItem
import com.alrobex.wallet.model.pojo.wallet.TomoWallet
import com.zoidpay.zoidpaywallet.R

class TransactionItemView(
    private val context: Context,
    val model: TransactionDetailItem,
    private val listener: ScaleTouchListener.Callback? = null
) {
    /**
     * Assigned in init before bindViews runs, which reads it.
     */
    val view: View
    private var containerView: View? = null
    private var labelView: FontText? = null
    private var messageView: FontText? = null

    private fun bindViews() {
        try {
            containerView = view.findViewById(R.id.container)
            labelView = view.findViewById<FontText>(R.id.txtLabel)
            messageView = view.findViewById<FontText>(R.id.txtMessage)
            val label2View: FontText = view.findViewById(R.id.txtMessage2)

            val menuHolderView: View = view.findViewById(R.id.containerMenu)
            val btnSendTomo: View = view.findViewById(R.id.btnSendTomo)
            val btnCopy: View = view.findViewById(R.id.btnCopy)
            val btnViewOnScan: View = view.findViewById(R.id.btnViewOnScan)
            labelView!!.setText(model.label)
            val message: String = model.message ?: ""
            // A null or empty message falls back to defaultValue.
            messageView!!.setText(if (message.isEmpty()) model.defaultValue else message)
            val color: String = model.color ?: "#ffffff"
            // A malformed colour string throws here and is logged by the catch below, so
            // setupClickListener is skipped and the row stays unclickable.
            messageView!!.setTextColor(Color.parseColor(color))
            setupClickListener()
        } catch (ex: Exception) {
            AppLogger.error(ex)
        }
    }

    private fun setupClickListener() {
        var isDisableClick = false
        val copyValue: String? = model.getCopyValue()
        // The row is clickable if it has a copy value or highlighted is true; for example, a null
        // copy value with highlighted null gets no handler, while an empty copy value with
        // highlighted true shows a menu holding only the copy entry.
        if ((copyValue == null || copyValue.isEmpty()) && model.highlighted != true) {
            isDisableClick = true
        }
        if (isDisableClick) return
        containerView?.setOnClickListener { showContextMenu() }
    }

    private fun showContextMenu() {
        val items: MutableList<String> = ArrayList<String>()
        val copyValue: String? = model.getCopyValue()
        if (copyValue != null && !copyValue.isEmpty()) {
            items.add(copyValue)
        }
        items.add(context.getString(R.string.copy))
        val dialog: MaterialDialog = MaterialDialog(context)
        dialog.cancelable(true)
        // The choice is matched by its text, not its index, so if the copy value equals the copy
        // label, the copy branch wins.
        dialog.listItems(items = items) { _, _, text ->
            if (text == dialog.context.getString(R.string.copy)) {
                onCopyLabelClicked()
            } else if (text == model.getCopyValue() ?: "") {
                onLinkLabelClicked()
            }
        }
        dialog.show()
    }

    private fun onCopyLabelClicked() {
        try {
            val value = model.defaultValue
            val clipboardManager: ClipboardManager =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clipboard receives defaultValue, not the copy value shown in the menu.
            clipboardManager.text = value
            Toaster.show(R.string.copied_to_clipboard)
        } catch (ex: Throwable) {
            AppLogger.d("TransactionDetailCell2 > whenCopyLabelClicked: " + ex.localizedMessage)
        }
    }

    private fun onLinkLabelClicked() {
        try {
            // Nothing opens when hash is null.
            model.hash?.let { ExplorerLinks.explorer.openTxInWebView(it) }
        } catch (ex: Throwable) {
            AppLogger.d("TransactionDetailCell2 > whenLinkLabelClicked: " + ex.localizedMessage)
        }
    }

    init {
        // Inflated with no parent, so the caller must add view to its own container.
        view = LayoutInflater.from(context).inflate(R.layout.item_transaction_detail, null)
        val wallet: TomoWallet? = WalletInteract().getActiveWallet(true)
        wallet?.createFrom
        bindViews()
    }
}
