/*
 * Shows one wallet's detail screen and hands each user action to an AccountDetailPresenter.
 * onCreate inflates the layout, wires the click listeners and then creates the presenter and calls
 * init. The presenter reports back through the view callbacks: onResult fills the screen from a
 * TomoWallet, showMessage shows a renamed wallet, setLoading and setLoading2 change the screen
 * state, and onError reports failures. The loading flag is the only state the activity keeps, and
 * it is used to block back navigation.
 */
package com.alrobex.wallet.ui.accountDetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.input.input

import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.custom.view.TWButton
import com.alrobex.wallet.model.pojo.wallet.TomoWallet
import com.alrobex.wallet.model.pojo.wallet.WalletType

import app.analytics.events.EventNames
import app.navigation.AccountDetailNavigator
import app.navigation.AddressDetailNavigator
import app.navigation.BackupInstructionNavigator
import app.navigation.HomeRouter
import app.navigation.SplashNavigator
import app.wallet.core.util.AppLogger
import app.wallet.util.Toaster

import com.zoidpay.zoidpaywallet.R

import kotlinx.android.synthetic.main.activity_account_detail.*

class AccountDetailActivity : BaseActivity(), AccountDetailView {

    // Stays null until onCreate assigns it, and every call uses a safe call, so any listener that
    // fires before then does nothing.
    private var presenter: AccountDetailActions? = null

    // Holds the last value passed to setLoading so that onBackPressed can ignore back presses
    // while work is running.
    private var loading = false

    // Shows the wallet_deleted toast before leaving the screen; false finishes this activity and
    // returns to the previous screen, while true opens the splash screen instead.
    override fun setLoading2(goToSplash: Boolean) {
        Toast.makeText(this, R.string.wallet_deleted, Toast.LENGTH_SHORT).show()
        if (!goToSplash) finish()
        else SplashNavigator.launcher.openSplash(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before setupClickListeners, because the findViewById lookups there need the
        // inflated layout.
        setContentView(R.layout.activity_account_detail)
        setupToolbar(true)

        setupClickListeners()

        presenter = AccountDetailPresenter(this)
        presenter?.init()
    }

    /**
     * Delete wallet dialog
     */
    private fun showDeleteWalletDialog() {
        MaterialDialog(this@AccountDetailActivity).show {
            title(R.string.be_careful)
            message(R.string.you_are_about_to_remove)
            // Confirming dismisses the dialog first and then calls the presenter's
            // onAddWalletClick; cancelling only dismisses it.
            positiveButton(R.string.delete_wallet, click = {
                it.dismiss()
                presenter?.onAddWalletClick()
            })
            negativeButton(R.string.cancel, click = { it.dismiss() })
        }
    }

    override fun onResult(content: TomoWallet) {
        // Any exception while binding is logged and swallowed, so the screen can stay partly
        // filled.
        try {
            // A null or empty name makes the title fall back to unname_account, but the name field
            // below is left blank in that case.
            title = if (content.walletName.isNullOrEmpty()) getString(R.string.unname_account) else content.walletName

            val addressView = findViewById<TextView>(R.id.txtAddress)
            addressView.text = content.address

            val walletNameView = findViewById<TextView>(R.id.edtWalletName)
            walletNameView.text = if (content.walletName.isEmpty()) "" else content.walletName

            // Sets the listener again on each onResult, replacing the old one so that the click
            // uses the latest address.
            findViewById<LinearLayout>(R.id.containerAddress).setOnClickListener {
                with(EventNames.Companion) { amplitude?.logEvent(skipBackup) }
                AddressDetailNavigator.launcher.openAddressDetail(this, content.address)
            }

            // ADDRESS wallets hide both sections. Other wallets with backupStatus 1 show the
            // security section; PRIVATE_KEY hides the passphrase button, MNEMONIC shows it, and
            // any other type leaves it unchanged. Every remaining wallet shows the backup prompt.
            if (content.createFrom == WalletType.ADDRESS) {
                containerBackup.visibility = View.GONE
                containerSecurity.visibility = View.GONE
            } else if (content.backupStatus == 1) {
                containerSecurity.visibility = View.VISIBLE
                containerBackup.visibility = View.GONE
                when (content.createFrom) {
                    WalletType.PRIVATE_KEY -> {
                        btnShowPassphrase.visibility = View.GONE
                    }
                    WalletType.MNEMONIC -> {
                        btnShowPassphrase.visibility = View.VISIBLE
                    }
                }
            } else {
                containerSecurity.visibility = View.GONE
                containerBackup.visibility = View.VISIBLE
            }

            // The button is hidden only when the caller explicitly passes false under
            // allowSwitchKey; when the extra is missing it defaults to true.
            btnSwitchToWallet.visibility =
                if (intent.getBooleanExtra(AccountDetailNavigator.navigator.allowSwitchKey, true)) View.VISIBLE else View.GONE
        } catch (e: Throwable) {
            AppLogger.error("AccountDetailActivity > onResult: ${e.localizedMessage}")
        }
    }


    override fun onDataLoaded() {
        with(HomeRouter.Companion) { openHome(this@AccountDetailActivity) }
    }

    override fun getContext(): Context {
        return this
    }

    // Logs the whole throwable but shows only its localized message to the user.
    override fun onError(t: Throwable) {
        AppLogger.error("AccountDetailActivity > onError: $t")
        Toast.makeText(this, t.localizedMessage, Toast.LENGTH_SHORT).show()
    }

    override fun onResume() {
        super.onResume()
        presenter?.dispose()
    }


    // Runs after a rename; an empty name puts the unname_account text in both the title and the
    // name field, unlike onResult, which leaves the field blank.
    override fun showMessage(name: String) {
        try {
            val walletName = name.ifEmpty { getString(R.string.unname_account) }
            title = walletName

            Toaster.show(R.string.updated)

            val walletNameView = findViewById<TextView>(R.id.edtWalletName)
            walletNameView.text = walletName
        } catch (e: Throwable) {
            AppLogger.error("AccountDetailActivity > onNameUpdated: ${e.localizedMessage}")
        }
    }

    // Calls super first and then forwards the result unchanged to the presenter.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter?.onActivityResult(requestCode, resultCode, data)
    }

    override fun setLoading(isLoading: Boolean) {
        this.loading = isLoading
        containerLoading.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    override fun onBackPressed() {
        if (loading) return
        super.onBackPressed()
    }

    /**
     * Click Listeners
     */
    private fun setupClickListeners() {
        findViewById<FontText>(R.id.edtWalletName).setOnClickListener {
            showChangeNameDialog()
        }

        findViewById<TWButton>(R.id.btnSwitchToWallet).setOnClickListener {
            // Passes the trimmed text of the name field, which can be the fallback text written by
            // showMessage.
            presenter?.copyAddress(findViewById<FontText>(R.id.edtWalletName).text.toString().trim())
        }

        findViewById<LinearLayout>(R.id.btnDeleteWallet).setOnClickListener { showDeleteWalletDialog() }

        findViewById<LinearLayout>(R.id.btnBackup).setOnClickListener {
            // Reads the address from txtAddress, so it is correct only after onResult has filled
            // that view.
            BackupInstructionNavigator.launcher.openBackupInstruction(this, findViewById<FontText>(R.id.txtAddress).text.toString())
        }

        findViewById<LinearLayout>(R.id.btnShowPrivateKey).setOnClickListener {
            presenter?.onRefreshRequested()
        }

        findViewById<LinearLayout>(R.id.btnShowPassphrase).setOnClickListener {
            presenter?.onShareClicked()
        }
    }

    /**
     * Change Wallet name dialog
     */
    private fun showChangeNameDialog() {
        try {
            val dialog = MaterialDialog(this).apply {
                title(R.string.name_your_wallet)

                // CAP_WORDS capitalises each word, and input is capped at 50 characters.
                // allowEmpty false disables the positive button while the field is empty. The
                // field is prefilled with the name currently shown.
                input(inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                    maxLength = 50,
                    allowEmpty = false,
                    prefill = this@AccountDetailActivity.findViewById<FontText>(R.id.edtWalletName).text)
                negativeButton(click = { it.dismiss() })
                // Passes the untrimmed input text to the presenter's showQrCode.
                positiveButton(click = { presenter?.showQrCode(it.getInputField().text.toString()) })
            }
            // Lets the back key or a tap outside the dialog close it without any change.
            dialog.cancelable(true)
            dialog.show()

        } catch (e: Throwable) {
            AppLogger.error("AccountDetailActivity > showChangeNameDialog: ${e.localizedMessage}")
        }
    }
}
