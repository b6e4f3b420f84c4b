/*
 * Shows a trading order taken from a signing request, lets the user slide to approve it, and signs
 * the order's hash with the wallet's private key. newInstance stores the request, chain id,
 * callback and auto-confirm flag in fields that onViewCreated then reads to build the signer,
 * check the request's host and fill in the order text. A finished slide goes through
 * checkPermissionAndSlide, which either signs at once or waits for onActivityResult with request
 * code 4472 before calling showProgress and signMessage. A non-null signature plays the success
 * animation, and the callback's onSuccess fires only when that animation reaches its end. Errors
 * put the slider back and report onFailure.
 */
package com.alrobex.wallet.ui.dAppBrowser.signmessage

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.transition.Slide
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.base.BaseFragment
import com.alrobex.wallet.base.contract.Repository
import com.alrobex.wallet.custom.view.TWSlider
import com.alrobex.wallet.ui.dAppBrowser.tomox.TomoXOrderData
import com.zoidpay.zoidpaywallet.R
import app.analytics.events.EventNames
import app.chain.service.EthereumClient
import app.chain.service.MessageSigner
import app.chain.service.MessageSignerBuilder
import app.eth.util.EthConverter
import app.navigation.AccessGuard
import app.network.NetworkConfig
import app.wallet.interact.WalletSecretInteract
import app.wallet.core.util.AppLogger
import app.wallet.util.Toaster
import kotlinx.android.synthetic.main.fragment_sign_message_4.*
import org.json.JSONObject
import trust.core.entity.Message
import java.math.BigDecimal
import java.net.URL

class SignOrderFragment : BaseFragment() {

    /**
     * Set only by newInstance. The signing, the host check and every callback report read it,
     * often with !!, so the fragment must be built through the factory.
     */
    private var message: Message<String>? = null
    private var callback: OrderCallback? = null
    private var autoConfirm = false
    private var signer: MessageSigner? = null
    private var config: EthereumClient? = null
    /**
     * Passed unchanged to the callback's onSuccess together with the signature.
     */
    private var chainId: Int = 0

    companion object Factory {
        fun newInstance(
                data: Message<String>, chainId: Int,
                callback: OrderCallback,
                autoConfirm: Boolean
        ): SignOrderFragment {
            val fragment = SignOrderFragment()
            fragment.message = data
            fragment.chainId = chainId
            fragment.callback = callback
            // Slide(80) sets the edge the fragment slides in from when it enters.
            fragment.enterTransition = Slide(80)
            fragment.autoConfirm = autoConfirm
            return fragment
        }
    }

    /**
     * Posted to the UI thread by showSignedResult. It carries the signature until the success
     * animation finishes and the listener hands it on.
     */
    inner class ConfirmRunnable(private val signedData: String) : Runnable {
        override fun run() {
            val data = JSONObject()
            data.put("type", "Confirmed")
            with(EventNames.Companion) { amplitude?.logEvent(txCreate, data) }
            // The success views are reached through synthetic view lookups, so they are only
            // touched while the fragment is still attached.
            if (isAdded) {
                containerSignMsgSuccess.visibility = View.VISIBLE
                lottieSignMsgSuccess.addAnimatorUpdateListener(ConfirmAnimationListener())
                lottieSignMsgSuccess.playAnimation()
            }
        }

        inner class ConfirmAnimationListener : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                // The update listener runs on every animation frame. The value is compared as
                // text, so onSuccess is called only on a frame whose progress prints as exactly
                // 1.0.
                val value = animation!!.animatedValue.toString()
                // the success animation has reached its end
                if (value == "1.0") {
                    // Reads the switch's current state, so the auto-confirm choice sent is the one
                    // the user left it on, not the autoConfirm value passed in.
                    callback!!.onSuccess(message!!, signedData, chainId, switcherAutoConfirm.isChecked)
                }
            }
        }
    }

    private fun checkPermissionAndSlide() {
        // The request code 4472 must match the check in onActivityResult. A true result signs at
        // once. Otherwise the slider is shown again and reset so the user can retry, while a later
        // RESULT_OK can still start signing.
        if (AccessGuard.instance.startGatewayWithCode(context as BaseActivity, 4472)) {
            showProgress()
        } else if (isAdded) {
            val uiSlideTw = slideToAct
            uiSlideTw.visibility = View.VISIBLE
            uiSlideTw.bringToFront()
            uiSlideTw.reset()
        } else {
            return
        }
    }


    /**
     * Returns only the host part of the URL. A null value, or text that URL cannot parse, such as
     * one with no protocol, throws inside the try and gives null.
     */
    private fun getHostName(url: String?): String? {
        var hostname: String? = null
        try {
            val netUrl = URL(url)
            hostname = netUrl.host
        } catch (e: Exception) {
        }

        return hostname
    }


    private fun showSignedResult(signedData: String) {
        try {
            // requireActivity throws when the fragment is detached. That exception is logged, and
            // the success step is then skipped.
            requireActivity().runOnUiThread(ConfirmRunnable(signedData))
        } catch (e: Exception) {
            AppLogger.error(e)
        }
    }

    /**
     * Hides the slider before signing so it cannot be slid a second time while the key is fetched.
     */
    private fun showProgress() {
        slideToAct.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        signMessage()
    }

    private fun signMessage() {
        try {
            requireActivity().runOnUiThread(object : Runnable {
                override fun run() {
                    WalletSecretInteract().getPrivateKey("", object : Repository.Callback<StringBuilder> {
                        override fun onSuccess(data: StringBuilder?) {
                            //sign the data
                            val signedResult = signer?.signHexMessage(data.toString(), TomoXOrderData.Companion.parseData(message?.value)?.hash)
                            AppLogger.info("SignTomoXOrderFragment > onSuccess: $signedResult")
                            if (signedResult != null) {
                                // The third element of the result is the signature shown and
                                // handed to the callback.
                                showSignedResult(signedResult.third)
                            } else {
                                callback?.onFailure(message!!, NullPointerException("Null Signed Data"))
                            }
                            // Empties the buffer that held the key once it has been used, on both
                            // the success and the null-result paths.
                            data?.clear()
                        }

                        override fun onError(exception: Exception) {
                            AppLogger.warn("SignTomoXOrderFragment > onError: ${exception.localizedMessage}")
                            // Brings the slider back on the UI thread so the user can try again
                            // after the key lookup fails.
                            activity?.runOnUiThread {
                                if (isAdded) {
                                    progressBar.visibility = View.GONE
                                    slideToAct.visibility = View.VISIBLE
                                    slideToAct.bringToFront()
                                    slideToAct.reset()
                                }
                            }
                            callback?.onFailure(message!!, exception)

                        }
                    })
                }
            })
        } catch (e: Throwable) {
            AppLogger.warn("SignMessageFragment > signPlainMsg: ${e.localizedMessage}")
            // Failures that happen while posting the work to the UI thread are reported to the
            // callback as well as logged.
            callback?.onFailure(message!!, e as Exception)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.info("onActivityResult SignMessageFragment $requestCode $resultCode")
        if (requestCode == 4472 && resultCode == Activity.RESULT_OK) {
            showProgress()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sign_message_4, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Two separate builders are used. The first gives the signer used by signMessage, and the
        // second, given the current network provider, gives the client.
        val signerBuilder = MessageSignerBuilder()
        signerBuilder.setContext(context!!)
        signer = signerBuilder.buildSigner()
        val clientBuilder = MessageSignerBuilder()
        clientBuilder.setContext(context!!)
        clientBuilder.setNetwork(NetworkConfig.accessor.getProvider())
        config = clientBuilder.buildClient()

        val hostName = getHostName(message?.url)

        //check if has host name
        if (hostName == null) {
            Toaster.show("Invalid host name. Data: ${message?.url}")
            sendAutoConfirmState()
            return
        }

        //next screen entity
        txtAutoConfirmLabel.text = String.format(
                getString(R.string.auto_confirm_for),
                getHostName(message?.url)
        )
        txtAutoConfirmSubLabel.text = String.format(
                getString(R.string.this_window_will_not_display_until),
                getHostName(message?.url)
        )

        switcherAutoConfirm.isChecked = autoConfirm

        // Closing reports the autoConfirm flag passed to newInstance, not the switch state that
        // sendAutoConfirmState reads.
        imgClose.setOnClickListener {
            callback?.onLoading(autoConfirm)
        }

        //slide to sign click
        slideToAct.setOnSlideCompleteListener(object : TWSlider.OnSlideCompleteListener {
            override fun onSlideComplete(view: TWSlider) {
                checkPermissionAndSlide()
            }
        })

        val orderData = TomoXOrderData.Companion.parseData(message?.value)
        AppLogger.info("SignTomoXOrderFragment > onViewCreated: $orderData")
        // If the order cannot be parsed, the listeners are already set but nothing is shown, and
        // the failure is reported to the callback.
        if (orderData == null) {
            callback?.onFailure("", NullPointerException())
            return
        }

        // Any side other than exactly "BUY" is shown as a sell, in red.
        txtOrderContent.text = String.format(
                "%s %s",
                if (orderData.side == "BUY") getString(R.string.buy) else getString(R.string.sell),
                orderData.baseTokenSymbol
        )
        txtOrderContent.setTextColor(ContextCompat.getColor(context!!, if (orderData.side == "BUY") R.color.green else R.color.red))
        txtOrderAmount.text = String.format(
                "%s %s",
                orderData.userAmount,
                orderData.baseTokenSymbol
        )
        txtOrderPrice.text = String.format(
                "%s %s/%s",
                orderData.userPrice,
                orderData.quoteTokenSymbol,
                orderData.baseTokenSymbol
        )

        // A missing amount or price counts as zero. For example, amount 2 and price 0.5 give 1.0,
        // which is then formatted with 4 passed as the second argument and shown next to the quote
        // token symbol.
        val computedTotal = (orderData.userAmount?.toDouble()?.let { BigDecimal(it) }
                ?: BigDecimal.ZERO).multiply(orderData.userPrice?.toDouble()?.let { BigDecimal(it) }
                ?: BigDecimal.ZERO)
        txtTotal.text = String.format(
                "%s",
                EthConverter.INSTANCE.formatBigDecimalValue(computedTotal, 4)
        )
        txtTotalSymbol.text = String.format(
                "%s",
                orderData.quoteTokenSymbol
        )

    }

    /**
     * Reports the switch's current state through onLoading. It does nothing when no callback was
     * given.
     */
    fun sendAutoConfirmState() {
        if (callback != null) {
            val isChecked = switcherAutoConfirm.isChecked
            callback?.onLoading(isChecked)
        }
    }
}
