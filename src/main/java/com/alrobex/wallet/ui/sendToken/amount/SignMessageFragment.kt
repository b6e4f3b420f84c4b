/*
 * Runs the screen that confirms a transfer of a native-coin amount to a candidate address, signs
 * it with the wallet key and submits it to a URL. The flow goes through create and setSignParams
 * before the view exists, then onViewCreated builds the signer and starts a live balance watch.
 * Each balance update arms the slider, and a finished slide runs checkBalance, then
 * requestSignPermission, then signMessage. signMessage submits the signed transfer through
 * ValidatorActions.propose. On success, callback.onComplete runs once the success animation
 * reaches its end.
 */
package com.alrobex.wallet.ui.sendToken.amount

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.text.TextPaint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.transition.Slide
import com.google.gson.JsonObject
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.base.BaseFragment
import com.alrobex.wallet.base.contract.Repository
import com.alrobex.wallet.custom.view.TWSlider
import com.alrobex.wallet.model.pojo.wallet.TomoWallet
import com.alrobex.wallet.service.networkApi.dynamicLink.ValidatorActions
import com.zoidpay.zoidpaywallet.R
import app.navigation.AccessGuard
import app.network.NetworkConfig
import app.config.store.RealAppConfigRepository
import app.wallet.interact.WalletInteract
import app.wallet.interact.WalletSecretInteract
import app.wallet.util.AppConstants
import app.wallet.core.util.AppLogger
import app.wallet.util.Toaster
import app.chain.service.AbiEncoder
import app.chain.service.EthereumClient
import app.chain.service.MessageSignerBuilder
import app.eth.util.EthConverter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_candidate_propose.*
import java.math.BigDecimal
import java.math.BigInteger

class SignMessageFragment : BaseFragment() {

    companion object {

        /**
         * Fragments built here carry the callback and the gas price read from the config store;
         * setSignParams must still be called before the view is created, since onViewCreated reads
         * those fields.
         */
        fun create(callback: SignCallback): SignMessageFragment {

            val fragment = SignMessageFragment()
            fragment.callback = callback
            fragment.enterTransition = Slide(80)
            val configRepo = RealAppConfigRepository(null)
            fragment.gasAmount = configRepo.gasPrice
            return fragment
        }
    }

    private var callback: SignCallback? = null

    /**
     * Built fresh in every onViewCreated and used only by signMessage to produce the signed
     * transfer text.
     */
    private var signer: AbiEncoder?=null
    private var coinbaseAddress: String = ""
    private var amount: String = ""
    private var submitURL: String = ""
    private val dynamicLinkService = ValidatorActions()
    private val walletStore = WalletInteract()
    /**
     * Lazy because it needs a non-null context; the first access happens in fetchBalance, after
     * the fragment is attached.
     */
    private val ethApi: EthereumClient by lazy {
        val ethClient = MessageSignerBuilder()
        ethClient.setContext(context!!)
        ethClient.setNetwork(NetworkConfig.accessor.getProvider())
        ethClient.buildClient()
    }
    /**
     * Gas price text from the config store, parsed with BigDecimal in subtractGas and
     * fetchBalance, so it must hold a plain decimal number.
     */
    private var gasAmount:String = ""
    private var balanceDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_candidate_propose, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Returning to this screen, for example after the permission gateway, puts the slider back
        // to its start position.
        slideToAct.reset()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val transferSignerBuilder = MessageSignerBuilder()
        transferSignerBuilder.setContext(context!!)
        transferSignerBuilder.setNetwork(NetworkConfig.accessor.getProvider())
        signer = transferSignerBuilder.buildWeb3Client()

        txtCandidateAddress.text = coinbaseAddress
        setAmountText(amount)
        fetchBalance()
    }

    override fun onDestroyView() {
        // Stops the live balance stream so its updates no longer reach views that are being torn
        // down.
        balanceDisposable?.dispose()
        super.onDestroyView()
    }

    interface SignCallback {
        fun onComplete()
    }

    private fun updateAmountLayout() {
        try {
            val bounds = Rect()
            val paint: TextPaint = txtTokenAmount.paint
            val it = txtTokenAmount.text.toString()
            paint.getTextBounds(it, 0, txtTokenAmount.text.length, bounds)
            val params = txtTokenUnit.layoutParams as RelativeLayout.LayoutParams
            // Offsets the unit label by half the amount text width plus 10 pixels; text measuring
            // 80 pixels wide gives a margin of 50.
            params.marginStart = (bounds.width() / 2) + 10
            txtTokenUnit.layoutParams = params

        } catch (ex: Exception) {
            AppLogger.exception(ex)
        }

    }

    private fun setAmountText(text: String) {
        txtTokenAmount.apply {
            alpha = 1.0f
            setText(text)
            updateAmountLayout()
        }
    }

    /**
     * Only stores the values; the view shows coinbaseAddress and amount in onViewCreated, and
     * submitURL is read later by signMessage.
     */
    fun setSignParams(coinbaseAddress: String, amount: String, submitURL: String) {
        this.coinbaseAddress = coinbaseAddress
        this.amount = amount
        this.submitURL = submitURL
    }

    private fun subtractGas(currentBalance: BigDecimal):BigDecimal{

        // Fee reserve is gas price times the high gas limit; with a price of 2 and a limit of 3, a
        // balance of 100 leaves 94.
        var gas = BigDecimal(gasAmount)
        gas =gas.multiply(AppConstants.INSTANCE.highGasLimit)
        return currentBalance.subtract(gas)
    }

    private fun requestSignPermission() {
        // A true result signs at once. Otherwise the slider is restored, and signing happens only
        // through onActivityResult with request code 4895 and RESULT_OK.
        if (AccessGuard.instance.startGatewayWithCode(context as BaseActivity, 4895)) {
           signMessage()
        }else {
            // The gateway result may arrive after the fragment is detached, and the slider views
            // are then gone.
            if (!isAdded) {
                return
            }
            slideToAct.visibility = View.VISIBLE
            slideToAct.bringToFront()
            slideToAct.reset()
        }
    }

    private fun checkBalance(){
        // The slider is hidden while the check runs, so a second slide cannot start a parallel
        // check.
        slideToAct.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        // The `!!` throws if no wallet is stored.
        val address = (walletStore.readSingle(null, null) as TomoWallet?)?.address!!

        ethApi.getAccountBalance(address, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess {
                    val balanceAfterGas = subtractGas(BigDecimal(it))
                    // The entered amount is converted to wei before comparing, so both sides use
                    // the same unit as the balance minus the fee reserve.
                    if(EthConverter.INSTANCE.ethToWei(BigDecimal(amount)) > balanceAfterGas){

                        showErrorMessage(getString(R.string.insufficient_amount))
                        progressBar.visibility = View.GONE
                        slideToAct.visibility = View.VISIBLE
                        slideToAct.reset()
                    }else{
                        requestSignPermission()
                    }
                }
                .doOnError {
                    Toaster.show(it.localizedMessage)
                    progressBar.visibility = View.GONE
                    slideToAct.visibility = View.VISIBLE
                    slideToAct.reset()
                }
                .subscribe({ }, { })
    }
    private fun signMessage(){

        // The private-key callbacks may be reached off the main thread, so view changes are posted
        // to the UI thread.
        activity?.runOnUiThread {
            slideToAct.visibility = View.GONE
        }
        WalletSecretInteract().getPrivateKey("", object :Repository.Callback<StringBuilder>{
            override fun onSuccess(data: StringBuilder?) {
                // Transfer to coinbaseAddress of the amount in wei, using the default gas price
                // and the high gas limit.
                val signedData = signer?.encodeTransfer(data.toString(),coinbaseAddress,
                        EthConverter.INSTANCE.ethToWei(BigDecimal(amount)).toBigInteger(),
                        BigInteger(AppConstants.INSTANCE.defaultGasPrice),
                        AppConstants.INSTANCE.highGasLimit.toBigInteger())

                // Only a non-empty signature is proposed; an empty or missing one restores the
                // slider through showSignError.
                if(!signedData.isNullOrEmpty()) {
                    val address = (walletStore.readSingle(null, null) as TomoWallet?)?.address!!

                    dynamicLinkService
                            .propose(submitURL, address, coinbaseAddress, amount, signedData)
                            .doOnNext {
                                AppLogger.log("signMsg $it")
                                showSignSuccess()
                            }
                            .onErrorReturn {
                                AppLogger.error("signMsg ${it.localizedMessage}")
                                showSignError(it)
                                JsonObject()
                            }
                            .subscribe()
                } else {
                    AppLogger.error("NULL SIGN DATA")
                    activity?.runOnUiThread { showSignError(IllegalStateException("NULL SIGN DATA")) }
                }
                // Empties the buffer that held the key text once the signature has been built, on
                // both branches.
                data?.clear()
            }

            override fun onError(exception: Exception) {
                activity?.runOnUiThread { showSignError(exception) }
            }
        })
    }

    private fun showErrorMessage(message:String){
        txtMessage.text = message
        txtMessage.setTextColor(resources.getColor(R.color.cff3b30))
    }

    private fun fetchBalance() {
        try {
            // Each emission is a wei balance for the selected wallet address.
            balanceDisposable = ethApi.watchBalance(walletStore.getSelectedWalletAddress())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        txtMessage.text = getString(R.string.loading)
                    }
                    .doOnNext {
                        // Emissions may arrive after detach, and getString and the views would
                        // fail then.
                        if (isAdded) {
                            val balance = EthConverter.INSTANCE.weiToEthDecimal(it)
                            txtMessage.text = String.format(getString(R.string.your_balance), balance)
                            var gas = BigDecimal(gasAmount)
                            gas =gas.multiply(AppConstants.INSTANCE.highGasLimit)
                            // Fee shown is gas price times the high gas limit converted from wei,
                            // the same reserve that subtractGas deducts.
                            txtFee.text= EthConverter.INSTANCE.weiToEth(gas).toPlainString()
                            // The listener is set again on each emission, replacing the earlier
                            // one, so the slider does nothing until the first balance arrives.
                            slideToAct.setOnSlideCompleteListener(object : TWSlider.OnSlideCompleteListener {
                               override fun onSlideComplete(view: TWSlider) {
                                    checkBalance()
                                }
                            })
                        }
                        AppLogger.log("HomePresenter > fetchAllData > 180: $it")
                    }
                    .doOnError(FetchErrorHandler)
                    .subscribe({ }, { })
        } catch (ex: Throwable) {
            Toaster.show(ex.localizedMessage)
        }
    }

    /**
     * Logs and toasts any failure of the balance stream, including exceptions thrown inside its
     * doOnNext step.
     */
    private object FetchErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            AppLogger.error("HomePresenter > fetchAllData > 182: ${t.localizedMessage}")
            Toaster.show(t.localizedMessage)
        }
    }

    private fun showSignSuccess() {
        try {
            if (!isAdded) {
                return
            }
            containerSignMsgSuccess.visibility = View.VISIBLE
            // Completion text is built from the propose string and the successfull string, joined
            // by a space.
            txtMessageDone.text = getString(R.string.propose) + " " + getString(R.string.successfull)
            // notify the caller once the success animation has finished
            lottie_success.addAnimatorUpdateListener { valueAnimator ->
                if (valueAnimator.animatedValue.toString() == "1.0")
                    callback!!.onComplete()
            }

            lottie_success.playAnimation()
        } catch (e: Exception) {

        }
    }

    private fun showSignError(throwable: Throwable) {
        try {
            if (!isAdded) {
                return
            }

            // After the error is shown, the slider returns so the user can try the slide again.
            Toaster.show(throwable.localizedMessage)

            slideToAct.visibility = View.VISIBLE
            slideToAct.bringToFront()
            slideToAct.reset()

        } catch (e: Exception) {

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.log("onActivityResult SignMessageFragment $requestCode $resultCode")
        // The request code matches the one passed to the gateway in requestSignPermission; only an
        // OK result goes on to signing.
        if (requestCode == 4895) {

            if (resultCode == Activity.RESULT_OK) {
                signMessage()
            }
        }
    }

}
