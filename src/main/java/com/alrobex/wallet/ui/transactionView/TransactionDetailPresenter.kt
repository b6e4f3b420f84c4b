/*
 * Loads one transaction's details and shows them as rows. init takes the transaction hash either
 * from a "transaction" extra holding a TransactionRequest JSON or from the navigator's transaction
 * key parsed as a Transaction. It fetches the detail on the io scheduler and, on the main thread,
 * prepends time, hash and optional network rows before passing the model to the view. loadDetail
 * wraps init: when the intent's "address" differs from the active wallet, ignoring case, it shows
 * a switch-account dialog and runs init only after the switch completes. All requests are kept in
 * a CompositeDisposable that dispose clears.
 */
package com.alrobex.wallet.ui.transactionView

import app.wallet.interact.WalletInteract
import app.navigation.TransactionViewNavigator
import app.wallet.util.DateUtils
import app.wallet.util.AppPreferences
import app.wallet.util.Toaster
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.model.pojo.transaction.Transaction
import com.alrobex.wallet.model.pojo.transaction.TransactionDetailItem
import com.alrobex.wallet.model.pojo.transaction.TransactionModel
import com.alrobex.wallet.model.pojo.transaction.TransactionRequest
import com.alrobex.wallet.service.networkApi.tomoblackRestful.TomoBlackApi
import com.alrobex.wallet.ui.accountDetail.SwitchAccountDialog
import com.zoidpay.zoidpaywallet.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException

// A Java static field named Companion is shadowed by its nested class in Kotlin; read it through a typed val.
private val dateUtils: DateUtils.Companion = DateUtils.Companion

class TransactionDetailPresenter(var view: TransactionView) : TransactionPresenter {
    private val apiService = TomoBlackApi()
    private val accountManager: WalletInteract = WalletInteract()
    private val disposables = CompositeDisposable()

    override fun init() {
        // The view is expected to be the BaseActivity itself, and it is cast here to read the
        // intent extras.
        val activity = view as BaseActivity
        if (activity.intent.extras != null
            && activity.intent.extras!!.get("transaction") != null
            && !activity.intent.extras!!.get("transaction")!!.toString().isEmpty()
        ) {
            val extraData = activity.intent.extras!!.get("transaction").toString()
            val request = Gson().fromJson(extraData, TransactionRequest::class.java)
            // Both branches run the same pipeline and differ only in how the hash is obtained.
            apiService.getRawTransactionDetail(request.hash)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        view.setLoading(true)
                    }
                    .doOnNext {
                        // Runs on the main thread because observeOn comes before this step, so it
                        // is safe to update the view here.
                        buildDetailRows(request.hash, it)
                    }
                    .onErrorReturn {
                        view.setLoading(false)
                        handleLoadError(it)
                        return@onErrorReturn TransactionModel()
                    }
                    .subscribe().also { disposables.add(it) }
        } else {
            val json = activity.intent.getStringExtra(TransactionViewNavigator.launcher.getTransactionKey())
            val transaction = Transaction.parse(json)
            // Throws if the parsed transaction has no hash.
            val hash = transaction.hash!!
            apiService.getRawTransactionDetail(hash)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        view.setLoading(true)
                    }
                    .doOnNext {
                        buildDetailRows(hash, it)
                    }
                    .onErrorReturn {
                        view.setLoading(false)
                        handleLoadError(it)
                        return@onErrorReturn TransactionModel()
                    }
                    .subscribe().also { disposables.add(it) }
        }
    }

    /**
     * Rows go in at fixed indexes, giving the order time, hash, optional network, then the API's
     * own items; three API items become five rows, or six when a network is set.
     */
    private fun buildDetailRows(hash: String, trans: TransactionModel) {
        val time = TransactionDetailItem()
        time.label = view.getContext().getString(R.string.transaction_time)
        time.message = dateUtils.formatDateTimeShort(trans.timestamp)
        // trans.items is modified in place before the model is handed to the view.
        trans.items.add(0, time)

        val hashRow = TransactionDetailItem()
        hashRow.label = view.getContext().getString(R.string.transaction_hash)
            .trim()
        hashRow.message = hash
        // The row's hash is offered to copy and opens the transaction on the explorer.
        hashRow.hash = hash
        hashRow.highlighted = true
        trans.items.add(1, hashRow)

        val activity = view as BaseActivity
        // The network row is added only when a non-empty "network" extra is present.
        if (null != activity.intent.extras && null != activity.intent.extras!!["network"]
            && activity.intent.extras!!["network"].toString().isNotEmpty()
        ) {
            val networkRow = TransactionDetailItem()
            networkRow.label = view.getContext().getString(R.string.network)
                .trim()
            networkRow.message = activity.intent.extras!!["network"].toString()
                .trim()
            trans.items.add(2, networkRow)
        }
        view.onResult(trans)
    }

    private fun handleLoadError(throwable: Throwable) {
        // Only an UnknownHostException produces a toast; other errors just clear loading.
        if (throwable is UnknownHostException) {
            view.setLoading(false)
            Toaster.show(R.string.no_internet)
        }
    }

    override fun shouldHandleBack(): Boolean {
        // When extras are absent, the !! throws and the catch returns true, and a missing key also
        // defaults to true.
        return try {
            val activity = view as BaseActivity
            activity.intent.extras!!.getBoolean("backToRoot", true)
        } catch (e: Exception) {
            true
        }
    }

    override fun loadDetail() {
        val activity = view as BaseActivity
        var address = ""
        if (activity.intent.extras != null
            && activity.intent.extras!!.get("address") != null
            && !activity.intent.extras!!.get("address")!!.toString().isEmpty()
        ) {
            address = activity.intent.extras!!.get("address").toString()
        }
        // An empty address skips the account check and loads directly.
        if (address.isNotEmpty() && !address.equals(AppPreferences.init(view.getContext()).getActiveWallet(), ignoreCase = true)) {
            // The transaction belongs to another account than the active one
            val accountDetailDialog = SwitchAccountDialog.FACTORY.newInstance(address, object : SwitchAccountDialog.Listener {
                // The dialog shown here has no way out except its close button, which finishes the
                // activity.
                override fun onAddressPicked(address: String) {
                    val dialog = MaterialDialog(view.getContext())
                    dialog.title(R.string.invalid_account)
                    val contentFormat = view.getContext().getString(R.string.invalid_account_content)
                    // The picked address is passed as the format argument to the localized content
                    // string.
                    val content = java.lang.String.format(contentFormat, address)
                    dialog.message(text = content)
                        .positiveButton(R.string.close) {
                            it.dismiss()
                            (view as BaseActivity).finish()
                        }
                        .cancelable(false)
                        .cancelOnTouchOutside(false)
                        .show()
                }

                override fun onSwitchCompleted() {
                    // Loading starts only after the account switch completes.
                    init()
                }

            })
            // With isCancelable false, back presses and outside touches do not dismiss the switch
            // dialog.
            accountDetailDialog.isCancelable = false
            accountDetailDialog.show((view as BaseActivity).supportFragmentManager, "switch_account")
        } else {
            init()
        }
    }

    override fun close() {
    }

    override fun dispose() {
        // clear() keeps the composite reusable, so a later init can add new subscriptions.
        disposables.clear()
    }
}
