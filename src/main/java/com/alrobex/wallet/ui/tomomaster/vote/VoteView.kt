/*
 * Votes for a masternode candidate. submitVote gets the private key through a callback, then on a
 * background thread estimates the fee and sends the vote with TransactionSender.sendTokenFrom. The
 * candidate address, amount, gasLimit and the high gas limit constant are used for both the
 * estimate and the send. The transaction hash goes to the listener. Errors from the key lookup,
 * from the background block and from the send all go to reportError. newInstance wires the
 * listener and sets gasLimit from the config repository before the fragment is shown. Views found
 * by id are cached until onDestroyView clears them.
 */
package com.alrobex.wallet.ui.tomomaster.vote

import androidx.transition.Slide
import com.alrobex.wallet.base.contract.Repository
import com.zoidpay.zoidpaywallet.R
import app.chain.service.TransactionCallback
import app.chain.service.TransactionSender
import app.analytics.events.EventNames
import app.config.store.RealAppConfigRepository
import app.wallet.interact.WalletSecretInteract
import app.wallet.util.AppConstants
import app.wallet.core.util.AppLogger
import app.wallet.util.AppPreferences
import app.wallet.util.Toaster
import java.math.BigInteger
import org.jetbrains.anko.doAsync
import org.json.JSONObject

class VoteView : VoteMasternodeFragment() {

    /**
     * Sends the active wallet address and the error message as a txError analytics event. Any
     * exception inside, including a missing context, is swallowed.
     */
    protected fun reportError(throwable: Throwable) {
        try {
            var payload = JSONObject()
            payload.put("address", AppPreferences.init(context ?: throw java.lang.NullPointerException()).getActiveWallet());
            payload.put("errorMsg", throwable.localizedMessage);
            with(EventNames.Companion) { amplitude?.logEvent(txError, payload) };

            // Toast and progress toggle are posted to the UI thread because callers may run on a
            // background thread.
            this.requireActivity().runOnUiThread {

                Toaster.show(throwable.getLocalizedMessage());
                toggleSlideProgress();
            }

        } catch (e: Exception) {
            // error reporting is best-effort
        }
    }



    override fun submitVote() {
        try {
            WalletSecretInteract().getPrivateKey(
                    "",
                    object : Repository.Callback<StringBuilder> {
                        override fun onSuccess(key: StringBuilder?) {
                            // The handler passed to doAsync routes anything thrown in this block
                            // to reportError. This covers a missing candidate, a failed cast or an
                            // unparsable gas value, so the slider is restored in those cases too.
                            doAsync({ e -> reportError(e) }) {
                                // get estimated fee
                                var estimatedCost = web3?.estimateFee(
                                        key.toString(),
                                        candidate?.address ?: throw NullPointerException(),
                                        amountDecimal.toBigInteger(),
                                        BigInteger(gasLimit),
                                        AppConstants.INSTANCE.highGasLimit.toBigInteger())?.blockingGet();
                                // blockingGet holds this background thread until the estimate
                                // arrives. The value is only logged and does not change what is
                                // sent. If web3 is null the estimate is null, and the cast below
                                // then throws into the handler.
                                AppLogger.log("ActionVoteView > onSuccess > 50: $estimatedCost")

                                val sender = web3 as TransactionSender

                                // send transaction
                                val password = key.toString()
                                val toAddr = candidate?.address ?: throw NullPointerException()
                                val amount = amountDecimal.toBigInteger()
                                val gasLimit = BigInteger(gasLimit)
                                val minGas = AppConstants.INSTANCE.highGasLimit.toBigInteger()

                                // Uses sendTokenFrom rather than the sendToken used for unvoting,
                                // with the same arguments the estimate was made with.
                                sender.sendTokenFrom(password, toAddr, amount, gasLimit, minGas, object : TransactionCallback {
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
     * The vote and successful strings, joined by one space.
     */
    override fun getDoneMessage(): String {
        return getString(R.string.vote) + " " + getString(R.string.successfull)
    }

    companion object VoteViewFactory {
        /**
         * Sets the slide transitions and the listener like the unvote factory. It also sets
         * gasLimit from getGasPrice, and submitVote later turns that value into a BigInteger.
         */
        fun newInstance(callback: VoteListener): VoteView {
            val fragment = VoteView()

            fragment.enterTransition = Slide(80)
            fragment.exitTransition = Slide(80)

            fragment.listener = callback

            val configRepo = RealAppConfigRepository(null);
            fragment.gasLimit = configRepo.getGasPrice();

            return fragment
        }
    }
    /* Cache of views looked up by id */
    private var viewCache: HashMap<Int, android.view.View>? = null

    fun clearCache() {
        viewCache?.clear()
    }

    /**
     * Lazily creates the map, returns a cached view on a hit, and otherwise searches the root view
     * and stores the result. It returns null without caching when the fragment has no view. A miss
     * is stored as null and searched again next time.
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
     * Emptying the cache after the view is destroyed stops stale views from the old layout being
     * handed out.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        clearCache()
    }
}
