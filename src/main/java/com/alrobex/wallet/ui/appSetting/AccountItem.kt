/*
 * Builds one account row for the settings screen from a wallet, an active flag and a context. The
 * constructor stores the three values, inflates the row layout and fills it at once through
 * bindViews, so itemView is ready to add to a parent. bindViews can be called again to refresh the
 * row from the stored values.
 */
package com.alrobex.wallet.ui.appSetting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import app.navigation.AccountDetailNavigator
import app.wallet.core.util.AppLogger
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.model.pojo.wallet.TomoWallet
import com.alrobex.wallet.model.pojo.wallet.WalletType
import com.zoidpay.zoidpaywallet.R

class AccountItem {
    var itemView: View? = null
        private set
    var wallet: TomoWallet?
        private set
    private var active: Boolean
    var context: Context
        private set

    fun bindViews() {
        // Any Throwable while binding is logged and skips the remaining steps, so later views keep
        // their layout defaults.
        try {
            if (itemView != null) {
                val imgStatus = itemView!!.findViewById<ImageView>(R.id.imgStatus)
                imgStatus?.setImageResource(if (active) R.drawable.ic_success_20 else R.drawable.ic_success_20_inactive)
            }

            if (itemView != null) {
                val txtAccountName = itemView!!.findViewById<FontText>(R.id.txtAccountName)
                txtAccountName?.text =
                    if (wallet?.walletName.isNullOrEmpty()) context.getString(R.string.unname_account) else wallet?.walletName
            }

            if (itemView != null) {
                // update address
                val txtAccountAddress = itemView!!.findViewById<FontText>(R.id.txtAccountAddress)
                txtAccountAddress?.text = wallet?.address
            }

            if (itemView != null) {
                // update watchonly wallet
                val txtReadOnly = itemView!!.findViewById<View>(R.id.txtReadOnly)
                // The read-only label appears only for wallets created from an address.
                txtReadOnly?.visibility =
                    if (wallet?.createFrom == WalletType.ADDRESS) View.VISIBLE else View.GONE
            }

            if (itemView != null) {
                // backup wallet status view
                val imgBackupWalletDot = itemView!!.findViewById<View>(R.id.imgBackupWalletDot)
                // The backup dot needs a non-null wallet, not created from an address, whose
                // backupStatus is 0.
                imgBackupWalletDot?.visibility = (if (wallet?.createFrom != WalletType.ADDRESS && wallet != null && wallet?.backupStatus == 0) View.VISIBLE else View.GONE)
            }

            if (itemView != null) {
                val containerAccount = itemView!!.findViewById<View>(R.id.containerAccount)
                containerAccount?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The cast and the address check run at tap time, after bindViews has
                        // returned, so context must be a BaseActivity and wallet must have an
                        // address then.
                        AccountDetailNavigator.navigator.openAccountDetail(
                            context as BaseActivity, wallet?.address ?: throw NullPointerException(), false, true
                        )
                    }
                })
            }
        } catch (e: Throwable) {
            AppLogger.e("AccountViewDetail > setViews: " + e.localizedMessage)
        }
    }

    constructor(wallet: TomoWallet?, active: Boolean, context: Context) {
        this.wallet = wallet
        this.active = active
        this.context = context
        // Inflated with no parent, so the caller attaches the row.
        this.itemView = LayoutInflater.from(context).inflate(R.layout.item_setting_account, null)
        bindViews()
    }
}
