/*
 * Runs a slide-to-confirm resign screen: it shows the coinbase address and a fee, then signs and
 * submits a resign request. The flow starts when the slider completes and goes to
 * checkPermissionAndSign. If access is granted at once, signing starts straight away. Otherwise it
 * starts when onActivityResult gets request code 4896 with RESULT_OK. signMessage gets the private
 * key, encodes a transferFrom call with signer and sends it through dynamicLinkApi.resign. Success
 * plays an animation that calls callback at its end, while failure shows a toast and brings the
 * slider back. newInstance and setAddresses must run before the view is created so the callback,
 * fee and address are in place.
 */
package com.alrobex.wallet.ui.sendToken.amount

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.transition.Slide
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.JsonObject
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.base.BaseFragment
import com.alrobex.wallet.base.contract.Repository
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.custom.view.TWSlider
import com.alrobex.wallet.model.pojo.wallet.TomoWallet
import com.alrobex.wallet.service.networkApi.dynamicLink.ValidatorActions
import com.zoidpay.zoidpaywallet.R
import app.chain.service.AbiEncoder
import app.chain.service.EthereumClient
import app.chain.service.MessageSignerBuilder
import app.eth.util.EthConverter
import app.config.store.RealAppConfigRepository
import app.wallet.interact.WalletInteract
import app.wallet.interact.WalletSecretInteract
import app.navigation.AccessGuard
import app.network.NetworkConfig
import app.wallet.util.AppConstants
import app.wallet.core.util.AppLogger
import app.wallet.util.Toaster
import java.math.BigDecimal
import java.math.BigInteger

class WalletConnectView : BaseFragment() {
    /**
     * Set only through newInstance; it is invoked once the success animation reaches its end.
     */
    private var callback: SuccessCallback? = null
    /**
     * Empty until setAddresses runs. It is shown on screen, encoded into the transfer data and
     * passed to resign.
     */
    private var coinbaseAddress: String = ""
    private var submitURL: String = ""
    private val dynamicLinkApi = ValidatorActions()
    private val walletRepo = WalletInteract()

    interface SuccessCallback {
        fun onSuccess2()
    }

    private val client: EthereumClient by lazy {
        MessageSignerBuilder()
            .setContext(context!!)
            .setNetwork(NetworkConfig.accessor.getProvider())
            .buildClient()
    }


    companion object {
        fun newInstance(callback: SuccessCallback): WalletConnectView {
            val f = WalletConnectView()
            f.callback = callback
            f.enterTransition = Slide(80)
            // The fee is taken at creation from the configured gas price. A fragment that the
            // system rebuilds without newInstance reads it again in onViewCreated.
            f.fee = RealAppConfigRepository(null).gasPrice
            return f
        }
    }



    /**
     * Stays null until onViewCreated builds it. Before that, the safe call in signMessage yields
     * null and only "NULL SIGN DATA" is logged.
     */
    private var signer: AbiEncoder? = null
    /**
     * Gas price string in wei. If it is empty, onViewCreated reads the configured gas price again.
     */
    private var fee: String = ""


    /**
     * Any other request code or result code is ignored here. The slider was already reset by
     * checkPermissionAndSign, so the user can slide again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.debug("onActivityResult SignMessageFragment $requestCode $resultCode")
        when (requestCode) {
            // same request code as passed to startGatewayWithCode
            4896 ->
                if (resultCode == Activity.RESULT_OK) {
                    signMessage()
                }
        }
    }

    /**
     * A true result from startGatewayWithCode means signing can start now. A false result means
     * the gateway reports back later through onActivityResult with the same code.
     */
    private fun checkPermissionAndSign() {
        val granted = AccessGuard.instance.startGatewayWithCode(
            context as BaseActivity, 4896
        )
        if (granted) {
            signMessage()
        } else {
            // requireView throws when the fragment is detached, so this returns early instead.
            if (!isAdded) return
            val slider = requireView().findViewById<TWSlider>(R.id.slideToAct)
            slider.visibility = View.VISIBLE
            slider.bringToFront()
            slider.reset()
        }
    }

    private fun signMessage() {


        // Hiding the slider stops a second slide while the request is running.
        activity?.runOnUiThread {
            requireView().findViewById<TWSlider>(R.id.slideToAct).visibility = View.GONE
        }

        WalletSecretInteract().getPrivateKey("", object :
            Repository.Callback<StringBuilder> {
            override fun onSuccess(data: StringBuilder?) {
                // The fee shown in txtFee uses the configured gas price, but this encoding uses
                // AppConstants.defaultGasPrice. Both use highGasLimit as the gas limit.
                val inputData =  signer?.encodeTransferFrom(
                    data.toString(),
                    coinbaseAddress,
                    BigInteger(AppConstants.INSTANCE.defaultGasPrice),
                    AppConstants.INSTANCE.highGasLimit.toBigInteger()
                )
                // A null or empty encoding sends nothing and only logs an error.
                if (inputData != null && inputData.isNotEmpty()){
                    // The sender is the address of the wallet read from walletRepo. onErrorReturn
                    // turns a failure into an empty JsonObject, so subscribe never gets an error.
                    dynamicLinkApi.resign(submitURL, (walletRepo.readSingle(null, null) as TomoWallet?)?.address!!, coinbaseAddress, inputData)
                        .doOnNext {
                            AppLogger.debug("signMsg $it")
                            showSuccessAnimation()
                        }.onErrorReturn {
                            AppLogger.error("signMsg ${it.localizedMessage}")
                            showErrorMessage(it)
                            JsonObject()
                        }
                        .subscribe()

                }else{
                    AppLogger.error("NULL SIGN DATA")
                }
                // wipe the private key from memory
                data?.clear()

            }

            // The error is posted to the UI thread because showErrorMessage touches views.
            override fun onError(exception: Exception) {
                activity?.runOnUiThread { showErrorMessage(exception) }
            }
        })
    }


    /**
     * Any exception while changing views is swallowed. Each call adds another update listener to
     * the same animation view.
     */
    private fun showSuccessAnimation() {
        try {
            if (!isAdded) return
            val md = requireView().findViewById<RelativeLayout>(R.id.containerSignMsgSuccess)
            md.visibility = View.VISIBLE
            requireView().findViewById<FontText>(R.id.txtMessageDone).text =  "Resign ${getString(R.string.successfull)}"
            requireView().findViewById<LottieAnimationView>(R.id.lottieSuccess)
                .addAnimatorUpdateListener { animation ->
                    // notify once the animation has reached its end
                    if (animation.animatedValue.toString() == "1.0") {
                        callback!!.onSuccess2()
                    }
                }

            requireView().findViewById<LottieAnimationView>(R.id.lottieSuccess)
                .playAnimation()
        } catch (ex: Exception) {

        }
    }

    /**
     * Restores and resets the slider after showing the message, so the user can try again.
     */
    private fun showErrorMessage(ex: Throwable) {
        try {
            if (!isAdded) return
            Toaster.show(ex.localizedMessage)

            val slider = requireView().findViewById<TWSlider>(R.id.slideToAct)

            slider.visibility = View.VISIBLE
            slider.bringToFront()
            slider.reset()
        } catch (ex: Exception) {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_candidate_resign, container, false)

    /**
     * Resets the slider each time the fragment comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<TWSlider>(R.id.slideToAct).reset()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fresh signer is built with every view creation, and context must be attached here.
        val signer = MessageSignerBuilder()
            .setContext(context!!)
            .setNetwork(NetworkConfig.accessor.getProvider())
            .buildWeb3Client()
        this.signer = signer

        // This reads coinbaseAddress only once, so calling setAddresses after this does not update
        // the text.
        requireView().findViewById<FontText>(R.id.txtCandidateAddress).text = coinbaseAddress

        // Fee = gas price × highGasLimit in wei. For example, 1,000,000,000 × 100,000 =
        // 100,000,000,000,000 wei, which goes through weiToEth and is printed without an exponent
        // by toPlainString.
        requireView().findViewById<FontText>(R.id.txtFee).text = EthConverter.INSTANCE.weiToEth(
            BigDecimal(fee.ifEmpty { RealAppConfigRepository(null).gasPrice }).multiply(
                AppConstants.INSTANCE.highGasLimit
            )
        ).toPlainString()

        // A completed slide is the only way into the signing flow.
        requireView().findViewById<TWSlider>(R.id.slideToAct).setOnSlideCompleteListener(object :
            TWSlider.OnSlideCompleteListener {
            override fun onSlideComplete(view: TWSlider) {
                checkPermissionAndSign()
            }
        })
    }


    /**
     * Both values are read later: coinbaseAddress in onViewCreated and signMessage, submitURL only
     * in signMessage.
     */
    fun setAddresses(
        coinbaseAddress: String,
        submitURL: String
    ) {
        this.coinbaseAddress = coinbaseAddress
        this.submitURL = submitURL

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
