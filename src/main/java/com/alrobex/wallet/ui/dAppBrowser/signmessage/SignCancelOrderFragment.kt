/*
 * Shows a cancel-order request from the dApp browser and signs it with the active wallet's key
 * once the user slides to confirm and access is granted. newInstance sets the message, chain id,
 * callback and auto-confirm flag. onViewCreated uses them to fill the labels from the message
 * URL's host and the order fields from the parsed cancel data. A slide calls
 * checkPermissionThenShow, which either signs at once or waits for onActivityResult with code
 * 4486. Failures go to OrderCallback.onFailure. A signature reaches onSuccess only after the
 * success animation ends.
 */
package com.alrobex.wallet.ui.dAppBrowser.signmessage

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import androidx.core.content.ContextCompat
import androidx.transition.Slide
import com.airbnb.lottie.LottieAnimationView
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.base.BaseFragment
import com.alrobex.wallet.base.contract.Repository
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.custom.view.TWSlider
import com.alrobex.wallet.ui.dAppBrowser.tomox.TomoXCancelOrderData
import com.alrobex.wallet.ui.dAppBrowser.tomox.TomoXOrderData
import com.zoidpay.zoidpaywallet.R
import app.chain.service.EthereumClient
import app.chain.service.MessageSigner
import app.chain.service.MessageSignerBuilder
import app.eth.util.EthConverter
import app.network.NetworkConfig
import app.analytics.events.EventNames
import app.wallet.interact.WalletSecretInteract
import app.navigation.AccessGuard
import app.wallet.core.util.AppLogger
import app.wallet.util.Toaster
import org.json.JSONObject
import trust.core.entity.Message
import java.math.BigDecimal
import java.net.URL

/**
 * The fields stay unset until newInstance fills them. message is dereferenced with !! on both the
 * failure and the success path, so those paths need newInstance to have run.
 */
class SignCancelOrderFragment : BaseFragment() {
    private var callback: OrderCallback? = null
    private var autoConfirm: Boolean = false
    private var web3Client: EthereumClient? = null
    private var signer: MessageSigner? = null
    private var message: Message<String>? = null
    /**
     * Defaults to 1 and is only handed back to onSuccess together with the signature.
     */
    private var chainId: Int = 1

    private fun checkPermissionThenShow() {
        // When this returns true, signing starts now. Otherwise the slider is shown and reset so
        // the user can slide again, and a RESULT_OK for the same code 4486 in onActivityResult
        // also starts signing.
        val grantResult: Boolean = AccessGuard.instance.startGatewayWithCode(context as BaseActivity, 4486)
        if (grantResult) {
            startSigning()
        } else {
            if (!isAdded) return
            val confirmViewText = requireView().findViewById<TWSlider>(R.id.slideToAct)
            confirmViewText.visibility = View.VISIBLE
            confirmViewText.bringToFront()
            confirmViewText.reset()
        }
    }

    /**
     * Returns null for a null or malformed URL, because the URL constructor's exception is caught.
     * onViewCreated stops its setup on null.
     */
    private fun extractHost(url: String?): String? {
        return try {
            val address = URL(url)
            address.host
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        /**
         * autoConfirm only presets the switch and is what the search icon reports, while chainId
         * is returned with the signature.
         */
        fun newInstance(message: Message<String>, id: Int, callback: OrderCallback, autoConfirm: Boolean): SignCancelOrderFragment {
            val fragment = SignCancelOrderFragment()
            fragment.message = message
            fragment.callback = callback
            fragment.enterTransition = Slide(80)
            fragment.autoConfirm = autoConfirm
            fragment.chainId = id

            return fragment
        }
    }

    private fun showSignedResult(signedData: String) {
        try {
            // ConfirmRunnable touches views, so it is posted to the UI thread. A detached fragment
            // makes requireActivity throw, and that is only logged.
            requireActivity().runOnUiThread(ConfirmRunnable(signedData))
        } catch (e: Exception) {
            AppLogger.exception(e)
        }

    }

    /**
     * Logs the confirmed event and then, if still attached, shows the success container and plays
     * the animation whose listener delivers the result.
     */
    private inner class ConfirmRunnable(private
        val signedResult: String
    ) : Runnable {

        private inner class ConfirmAnimatorListener : ValueAnimator.AnimatorUpdateListener {

            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val animatedValue = valueAnimator.animatedValue.toString()
                // The animated value is compared as text, so onSuccess fires on the frame whose
                // value prints as "1.0". The auto-confirm state passed is the switch's state at
                // that moment.
                if (animatedValue == "1.0") {
                    callback!!.onSuccess(message!!, signedResult, chainId, requireView().findViewById<Switch>(R.id.switcherAutoConfirm).isChecked)
                }
            }
        }

        override fun run() {
            val json = JSONObject()
            json.put("type", "Confirmed")
            val e = EventNames.Companion
            // The event is sent before the attachment check. It is logged even when a detached
            // fragment plays no animation and onSuccess is never reached.
            e.amplitude?.logEvent(e.txCreate, json)

            if (isAdded) {
                val relLayout = requireView().findViewById<RelativeLayout>(R.id.containerSignMsgSuccess)
                relLayout.visibility = View.VISIBLE
                requireView().findViewById<LottieAnimationView>(R.id.doneSign).addAnimatorUpdateListener(ConfirmAnimatorListener())
                requireView().findViewById<LottieAnimationView>(R.id.doneSign).playAnimation()

            }
        }
    }

    /**
     * The slider is hidden and the progress shown before signing, so the user cannot slide again
     * while the key is read.
     */
    private fun startSigning() {
        val confirmViewText = requireView().findViewById<TWSlider>(R.id.slideToAct)
        confirmViewText.visibility = View.GONE
        val progressContainer = requireView().findViewById<LinearLayout>(R.id.progressBar)
        progressContainer.visibility = View.VISIBLE

        signPlainMessage()
    }


    private fun signPlainMessage() {
        try {
            // An empty address reads the active wallet's key.
            WalletSecretInteract().getPrivateKey("", (
                    object : Repository.Callback<StringBuilder> {
                        override fun onSuccess(data: StringBuilder?) {
                            // signer is null-safe here: a missing signer gives a null value, which
                            // is reported as a failure below.
                            val value = signer?.signHexMessage(data.toString(), TomoXOrderData.Companion.parseData(message?.value)?.hash)
                            AppLogger.debug("SignTomoXOrderFragment > onSuccess: $value")
                            if (value != null) {
                                // The third element of the returned triple is the signature shown
                                // and handed on.
                                showSignedResult(value.third)
                            } else {
                                callback?.onFailure(message!!, NullPointerException("Null Signed Data"))
                            }

                            // The key buffer is cleared whether or not a signature came back.
                            data?.clear()
                        }

                        override fun onError(error: Exception) {
                            // Only the progress bar is hidden, on the UI thread and only while
                            // attached. The slider keeps the GONE state that startSigning gave it.
                            activity?.runOnUiThread {
                                if (isAdded) {
                                    requireView().findViewById<LinearLayout>(R.id.progressBar).visibility = View.GONE
                                }
                            }
                            callback?.onFailure(message!!, error)
                        }
                    }))
        } catch (t: Throwable) {
            AppLogger.error("SignMessageFragment > signPlainMsg: ${t.localizedMessage}")
            // Anything thrown while starting the key read goes to the same onFailure as read
            // errors.
            callback?.onFailure(message!!, t as Exception)
        }
    }

    /**
     * Reports the switch's current state through onLoading. onViewCreated calls it when the
     * message URL has no host.
     */
    fun applyAutoConfirm() {
        callback?.onLoading(requireView().findViewById<Switch>(R.id.switcherAutoConfirm).isChecked)

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        AppLogger.debug("onActivityResult SignMessageFragment $requestCode $resultCode")
        // Only the access request started by checkPermissionThenShow resumes signing. Any other
        // result leaves the slider as it was reset.
        if (requestCode == 4486) {
            if (resultCode == Activity.RESULT_OK) {
                startSigning()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sign_message_4, container, false)
    }

    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The two builders are separate: one yields the signer used in signPlainMessage, the other
        // a client for the current network provider.
        val signerBuilder = MessageSignerBuilder()
        signerBuilder.setContext(context!!)
        signer = signerBuilder.buildSigner()

        val clientBuilder = MessageSignerBuilder()
        clientBuilder.setContext(context!!)
        clientBuilder.setNetwork(NetworkConfig.accessor.getProvider())
        web3Client = clientBuilder.buildClient()

        requireView().findViewById<FontText>(R.id.txtTitle).text = getString(R.string.cancel_order)
        // Without a host, setup stops here. No listeners or order fields are set, so the slider
        // and the search icon do nothing.
        if (extractHost(message?.url) == null) {
            Toaster.show("Invalid host name. Data: ${message?.url}")
            applyAutoConfirm()
            return
        }

        requireView().findViewById<FontText>(R.id.txtAutoConfirmLabel).text =
            String.format(getString(R.string.auto_confirm_for), extractHost(message?.url))
        requireView().findViewById<FontText>(R.id.txtAutoConfirmSubLabel).text =
            String.format(getString(R.string.this_window_will_not_display_until), extractHost(message?.url))
        requireView().findViewById<Switch>(R.id.switcherAutoConfirm).isChecked = autoConfirm

        // Reports the autoConfirm value given to newInstance, not the switch's current state.
        requireView().findViewById<ImageView>(R.id.searchIconSign).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                callback?.onLoading(autoConfirm)
            }
        })

        val confirmView = requireView().findViewById<TWSlider>(R.id.slideToAct)

        confirmView.setOnSlideCompleteListener(object : TWSlider.OnSlideCompleteListener {
            override fun onSlideComplete(view: TWSlider) {
                checkPermissionThenShow()
            }
        })

        AppLogger.debug("SignTomoXCancelOrderFragment > onViewCreated: ${message?.value}")
        // The cancel data is parsed from the message value. If it is null, a failure with an empty
        // message is reported and the order fields stay empty.
        val orderData = with(TomoXCancelOrderData.Companion) { parseData(message?.value) }
        AppLogger.debug("SignTomoXCancelOrderFragment > onViewCreated: $orderData")

        if (orderData == null) {
            callback?.onFailure("", NullPointerException("NULL???"))
            return
        }

        // The pair is split at "/" into its first and second symbol
        val baseSymbol = orderData.pair?.split("/")?.get(0) ?: ""
        val quoteSymbol = orderData.pair?.split("/")?.get(1) ?: ""

        // A side of "BUY" shows buy in green. Any other side, null included, shows sell in red.
        val orderContent = requireView().findViewById<FontText>(R.id.txtOrderContent)
        orderContent.text = String.format("%s %s",
            if (orderData.side == "BUY") getString(R.string.buy) else getString(R.string.sell),
            baseSymbol)
        requireView().findViewById<FontText>(R.id.txtOrderContent).setTextColor(
            if (orderData.side == "BUY") {
                ContextCompat.getColor(context!!, R.color.green)
            } else {
                ContextCompat.getColor(context!!, R.color.red)
            })
        requireView().findViewById<FontText>(R.id.txtOrderAmount).text =
            String.format("%s %s", orderData.amount, baseSymbol)
        // The price reads as quote per base. For example, pair "ABC/XYZ" with price 2 shows "2
        // XYZ/ABC".
        requireView().findViewById<FontText>(R.id.txtOrderPrice).text =
            String.format("%s %s/%s", orderData.price, quoteSymbol, baseSymbol)

        // Amount and price pass through Double, so a missing one counts as zero and a non-numeric
        // string throws. Amount 3 and price 0.5 give a total of 1.5, which is formatted with 4
        // passed to formatBigDecimalValue.
        val amount = orderData.amount?.let { BigDecimal(it.toDouble()) } ?: BigDecimal.ZERO
        val price = orderData.price?.let { BigDecimal(it.toDouble()) } ?: BigDecimal.ZERO
        val totalAmount = amount.multiply(price)
        requireView().findViewById<FontText>(R.id.txtTotal).text =
            String.format("%s", EthConverter.INSTANCE.formatBigDecimalValue(totalAmount, 4))
        requireView().findViewById<FontText>(R.id.txtTotalSymbol).text =
            String.format("%s", quoteSymbol)
    }
}
