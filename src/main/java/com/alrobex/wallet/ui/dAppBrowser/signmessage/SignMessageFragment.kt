/*
 * Shows a dApp message-signing request and, once the user slides to confirm and passes the access
 * gate, signs it with the wallet key and reports the outcome through an OrderCallback. newInstance
 * sets the message, mode, callback and auto-confirm flag, and onViewCreated reads them to fill the
 * screen. Control runs from the slider to authenticateAndSign, then to showProgressAndSign, either
 * directly or through onActivityResult. From there it goes to signPlainMsg or signPersonalMsg. On
 * success it passes through showSignedResult and SuccessRunnable, whose animation listener calls
 * callback.onSuccess; errors reach callback.onFailure instead.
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
import com.airbnb.lottie.LottieAnimationView
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.base.BaseFragment
import com.alrobex.wallet.base.contract.Repository
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.custom.view.TWSlider
import com.zoidpay.zoidpaywallet.R
import androidx.transition.Slide
import app.navigation.AccessGuard
import app.analytics.events.EventNames
import app.chain.service.EthereumClient
import app.chain.service.MessageSigner
import app.chain.service.MessageSignerBuilder
import app.eth.util.HexUtils
import app.network.NetworkConfig
import app.wallet.interact.WalletInteract
import app.wallet.interact.WalletSecretInteract
import app.wallet.core.util.AppLogger
import org.json.JSONObject
import java.net.URL
import trust.core.entity.Message

class SignMessageFragment : BaseFragment() {
    private val walletInteract: WalletInteract = WalletInteract()
    private var mode = 0
    private var callback: OrderCallback? = null
    private var message: Message<String>? = null
    /**
     * Starting state of the auto-confirm switch. The close icon reports this value, while
     * notifyAutoConfirm and onSuccess report the switch's current position.
     */
    private var autoConfirm: Boolean = false
    private var messageSigner: MessageSigner? = null
    private var signerConfig: EthereumClient? = null



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sign_message_3, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Two separate builders are used. The first yields the signer that both sign methods call;
        // the second gets the network provider and yields the client kept in signerConfig.
        val messageBuilder = MessageSignerBuilder()
        messageBuilder.setContext(context!!)
        messageSigner = messageBuilder.buildSigner()

        val builder = MessageSignerBuilder()
        builder.setContext(context!!)
        builder.setNetwork(NetworkConfig.accessor.getProvider())

        signerConfig = builder.buildClient()


        val msg = message?.value

        // A hex-prefixed value is decoded to text only for display; signing later uses the raw
        // message value.
        var stringMessage: String? = if (HexUtils.INSTANCE.hasHexPrefix(msg))
            HexUtils.INSTANCE.hexToString(msg)
        else
            msg

        requireView().findViewById<FontText>(R.id.txtMessage).text = String.format(getString(R.string.signing_message), stringMessage)

        // Both labels name only the host of the requesting page, obtained through extractHost.
        requireView().findViewById<FontText>(
                R.id.txtAutoConfirmLabel).text = String.format(
                getString(R.string.auto_confirm_for),
                extractHost(message?.url))

        requireView().findViewById<FontText>(R.id.txtAutoConfirmSubLabel).text = String.format(
                getString(R.string.this_window_will_not_display_until),
                extractHost(message?.url))

        val autoConfirmSwitch = requireView().findViewById<Switch>(R.id.switcherAutoConfirm)

        autoConfirmSwitch.isChecked = autoConfirm

        // The close icon passes the autoConfirm value given at creation, even if the user has
        // since flipped the switch.
        requireView().findViewById<ImageView>(R.id.imageView13).setOnClickListener {
            callback?.onLoading(autoConfirm)
        }



        // Completing the slide is the only trigger in the view for authentication and signing.
        requireView().findViewById<TWSlider>(R.id.slideToAct).setOnSlideCompleteListener(object : TWSlider.OnSlideCompleteListener {
            override fun onSlideComplete(view: TWSlider) {
                authenticateAndSign()
            }
        })
    }


    /**
     * Reports the switch's current state to the callback. It needs the view to exist, because
     * requireView throws otherwise.
     */
    fun notifyAutoConfirm(){
        if (callback != null){
            callback?.onLoading(requireView().findViewById<Switch>(R.id.switcherAutoConfirm).isChecked)
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.info("onActivityResult SignMessageFragment $requestCode $resultCode")
        // Only a RESULT_OK from the gateway with this fragment's request code starts signing; any
        // other result does nothing here.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK)
            showProgressAndSign()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun authenticateAndSign() {
        // When startGatewayWithCode returns true, signing starts at once. When it returns false
        // and the fragment is still attached, the slider is shown, brought to front and reset so
        // it can be used again; a later onActivityResult can still start signing.
        if (AccessGuard.instance.startGatewayWithCode(context as BaseActivity, REQUEST_CODE)) {
            showProgressAndSign()
        } else if (isAdded) {
            requireView().findViewById<TWSlider>(
                    R.id.slideToAct).visibility = View.VISIBLE
            requireView().findViewById<TWSlider>(R.id.slideToAct).bringToFront()
            requireView().findViewById<TWSlider>(R.id.slideToAct).reset()
        }
    }

    private fun extractHost(url: String?): String {
        return try {
            val u = URL(url)
            u.host
        } catch (e: NullPointerException) {
            ""
        } catch (e: Exception) {
            url ?: ""
        }
    }

    /**
     * Carries the signed string from the signing callback to the success screen and, once the
     * animation ends, to callback.onSuccess.
     */
    inner class SuccessRunnable(val signedData: String) : Runnable {
        override fun run() {
            val data = JSONObject()
            data.put("type", "Confirmed")
            // The confirmation event is logged even if the fragment has already been detached.
            with(EventNames.Companion) { amplitude?.logEvent(txCreate, data) }
            // The isAdded check keeps requireView from throwing when the view is gone before this
            // runnable runs.
            if (isAdded) {
                requireView().findViewById<RelativeLayout>(R.id.containerSignMsgSuccess).visibility = View.VISIBLE
                requireView().findViewById<LottieAnimationView>(R.id.pendingView).addAnimatorUpdateListener(AnimationFinishListener())
                requireView().findViewById<LottieAnimationView>(R.id.pendingView).playAnimation()
            }
        }

        inner class AnimationFinishListener : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                // animatedValue is compared as text, so only a frame whose value prints as 1.0
                // sends the result. The !! on callback and message needs both to have been set
                // through newInstance.
                val value = animation.animatedValue
                // report the result once the success animation has reached its end
                if (value.toString() == "1.0") {
                    callback!!.onSuccess(message!!, signedData, mode,
                            requireView().findViewById<Switch>(R.id.switcherAutoConfirm).isChecked)
                }
            }
        }
    }

    /**
     * Success UI is posted to the main thread. If requireActivity throws because the fragment is
     * detached, the exception is logged and no result is reported.
     */
    private fun showSignedResult(result: String) {
        try {
            requireActivity().runOnUiThread(SuccessRunnable(result))
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * The view changes run on the UI thread whether this is called from the slider or from
     * onActivityResult. The slider is hidden and progress shown before the key is requested.
     */
    private fun showProgressAndSign() {
        requireActivity().runOnUiThread {
            requireView().findViewById<TWSlider>(R.id.slideToAct).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.progressBar).visibility = View.VISIBLE
            // 0: plain message, 1: personal message, 2: typed data
            when (mode) {
                0 ->
                    signPlainMsg()
                1, 2 ->
                    signPersonalMsg()
            }
        }
    }

    private fun signPersonalMsg(){
        try {
            // Signing happens inside the key callback. Key lookup errors go straight to onFailure
            // with the original message.
            WalletSecretInteract().getPrivateKey("", object: Repository.Callback<StringBuilder> {
                override fun onError(error: Exception) {
                    callback?.onFailure(message!!, error)
                }

                override fun onSuccess(privateKey: StringBuilder?) {
                    // Mode 2 always uses signStructuredMessage. Mode 1 uses signHexMessage for a
                    // hex-prefixed value and signMessageBytes otherwise.
                    val signedMsg : Triple<String, String, String>? = when {
                        mode == 2 -> messageSigner?.signStructuredMessage(privateKey.toString(), message?.value)
                        HexUtils.INSTANCE.hasHexPrefix(message?.value) -> messageSigner?.signHexMessage(privateKey.toString(), message?.value)
                        else -> messageSigner?.signMessageBytes(privateKey.toString(), message?.value)
                    }
                    // A null result, which includes a null messageSigner, is reported as a
                    // failure; otherwise only the third element of the triple is passed on.
                    if (signedMsg != null) {
                        showSignedResult(signedMsg.third)
                    } else {
                        callback?.onFailure(message!!, NullPointerException("Null Signed Data"))
                    }
                    // The key builder is emptied after the result has been dispatched, so it is
                    // cleared on both the success and null paths.
                    privateKey?.clear()
                }

            })
        }catch (t: Throwable) {
            AppLogger.error("SignMessageFragment > signPersonalMsg: ${t.localizedMessage}")
            // Exceptions thrown by the signing setup are logged and forwarded to the callback with
            // the original message.
            callback?.onFailure(message!!, t as Exception)
        }
    }

    private fun signPlainMsg(){
        try {
            WalletSecretInteract().getPrivateKey("", object: Repository.Callback<StringBuilder> {
                override fun onError(error: Exception) {
                    callback?.onFailure(message!!, error)
                }

                override fun onSuccess(privateKey: StringBuilder?) {
                    val signedMsg : Triple<String, String, String>?
                    if(HexUtils.INSTANCE.hasHexPrefix(message?.value)) {
                        signedMsg = messageSigner?.signHexMessage(privateKey.toString(), message?.value)
                    } else {
                        signedMsg = messageSigner?.signMessageBytes(privateKey.toString(), message?.value)
                    }

                    if (signedMsg != null) {
                        showSignedResult(signedMsg.third)
                    } else {
                        callback?.onFailure(message!!, NullPointerException("Null Signed Data"))
                    }
                    privateKey?.clear()
                }

            })
        } catch (t: Throwable) {
            AppLogger.error("SignMessageFragment > signPlainMsg: ${t.localizedMessage}")
            callback?.onFailure(message!!, t as Exception)
        }
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the gateway's result; getRequestCode exposes it
         * to other code.
         */
        private const val REQUEST_CODE = 4444

        fun getRequestCode() = REQUEST_CODE
        /**
         * mode selects the signing path in showProgressAndSign: 0 for plain messages, 1 for
         * personal messages, 2 for typed data.
         */
        fun newInstance(message: Message<String>, mode: Int,
                        callback: OrderCallback,
                        autoConfirm: Boolean): SignMessageFragment {
            // The fields are assigned directly on the new instance, so everything onViewCreated
            // reads comes from these arguments.
            val signFragment = SignMessageFragment()
            signFragment.message = message
            signFragment.mode = mode
            signFragment.callback = callback
            signFragment.enterTransition = Slide(80)
            signFragment.autoConfirm = autoConfirm
            return signFragment
        }
    }
}
