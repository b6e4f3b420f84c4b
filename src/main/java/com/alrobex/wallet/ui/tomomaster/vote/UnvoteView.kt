/*
 * Unvotes a masternode candidate. submitVote first gets the wallet's private key through a
 * callback. On a background thread it then passes that key, the candidate address, the amount and
 * the gas values to TransactionSender.sendToken. A successful send hands the transaction hash to
 * the listener. Any failure from the key lookup or the send goes through reportError, which logs
 * an analytics event and, on the UI thread, shows a toast and toggles the slide progress.
 * Instances come from newInstance, and views found by id are cached until onDestroyView.
 */
package com.alrobex.wallet.ui.tomomaster.vote

import androidx.transition.Slide
import com.alrobex.wallet.base.contract.Repository
import com.zoidpay.zoidpaywallet.R
import app.chain.service.TransactionCallback
import app.chain.service.TransactionSender
import app.analytics.events.EventNames
import app.wallet.interact.WalletSecretInteract
import app.wallet.util.AppConstants
import app.wallet.core.util.AppLogger
import app.wallet.util.AppPreferences
import app.wallet.util.Toaster
import java.math.BigInteger
import org.jetbrains.anko.doAsync
import org.json.JSONObject

class UnvoteView : VoteMasternodeFragment(){
    /**
     * Best-effort: if the context is gone, the exception thrown here is swallowed before the toast
     * and the progress toggle can run.
     */
    protected fun reportError(throwable: Throwable) {
        try {
            var payload = JSONObject()
            payload.put("address", AppPreferences.init(context ?: throw java.lang.NullPointerException()).getActiveWallet());
            payload.put("errorMsg", throwable.localizedMessage);
            with(EventNames.Companion) { amplitude?.logEvent(txError, payload) };

            // Callers may be on a background thread, so the toast and the progress toggle are
            // posted to the UI thread.
            this.requireActivity().runOnUiThread {

                Toaster.show(throwable.getLocalizedMessage());
                toggleSlideProgress();
            }

        } catch (e: Exception) {
            // error reporting is best-effort
        }
    }

    protected override fun submitVote() {
        try {
            WalletSecretInteract().getPrivateKey(
                    "",
                    object : Repository.Callback<StringBuilder> {
                        override fun onSuccess(key: StringBuilder?) {
                            // The send runs off the main thread. The outer try only covers the
                            // synchronous getPrivateKey call, so anything thrown inside this block
                            // never reaches it.
                            doAsync {
                                // Throws inside the background block if web3 is not a
                                // TransactionSender.
                                val sender = web3 as TransactionSender

                                val password = key.toString()
                                // A missing candidate throws here, before anything is sent.
                                val toAddr = candidate?.address ?: throw NullPointerException()
                                val amount = amountDecimal.toBigInteger()
                                val gasLimit = BigInteger(gasLimit)
                                val minGas = AppConstants.INSTANCE.highGasLimit.toBigInteger()

                                // On success the hash goes to the listener. On error it is logged
                                // and passed to reportError, which brings the slider back.
                                sender.sendToken(password, toAddr, amount, gasLimit, minGas, object : TransactionCallback {
                                    override fun onSuccess(txID: String) {
                                        AppLogger.log("VOTE CREATE: $txID ")
                                        listener?.onTransactionHash(txID)
                                    }

                                    override fun onError(e: Exception) {
                                        AppLogger.log("VOTE ERROR: $e ")
                                        reportError(e)
                                    }
                                })
                                // wipe the key from memory
                                key?.clear()
                            }
                        }

                        override fun onError(exception: Exception) {
                            // The key could not be read: report it and bring the slider back.
                            reportError(exception)
                        }
                    })
        } catch (e: Exception) {
            AppLogger.error("createAction: $e")
        }
    }

    /**
     * The unvote and successful strings, joined by one space.
     */
    override fun getDoneMessage(): String {
        return getString(R.string.unvote) + " " + getString(R.string.successfull)
    }

    // Factory Method List
    companion object UnvoteViewFactory {
        /**
         * Builds the fragment with slide enter and exit transitions and stores the callback
         * straight in listener; no arguments bundle is set.
         */
        fun newInstance(callback: VoteListener): UnvoteView {
            val fragment = UnvoteView()
            fragment.enterTransition = Slide(80)
            fragment.exitTransition = Slide(80)

            fragment.listener = callback

            return fragment
        }
    }
    /* Cache of views looked up by id */
    private var viewCache: HashMap<Int, android.view.View>? = null

    fun clearCache() {
        viewCache?.clear()
    }

    /**
     * The map is created on first use. A hit returns the stored view, and a miss searches the root
     * view and stores the result. With no root view it returns null and stores nothing. A lookup
     * that found nothing is stored as null, so it is searched again on the next call.
     */
    fun findViewById(viewId: Int): android.view.View? {
        var viewCache = viewCache
        if (viewCache == null) {
            viewCache = HashMap()

            this.viewCache = viewCache
        }
        var view: android.view.View? = viewCache[viewId]
        if (view == null) {
            val root = this.view ?: return null
            view = root.findViewById(viewId)

            viewCache[viewId] = view
        }
        return view
    }

    /**
     * Emptying the cache here keeps views of the destroyed layout from being returned once the
     * view is created again.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        clearCache()
    }
}
