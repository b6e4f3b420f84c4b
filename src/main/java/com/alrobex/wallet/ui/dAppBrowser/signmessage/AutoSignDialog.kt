/*
 * Shows a pending dApp signing request in a banner that slides down, describes it and counts down,
 * then reports the outcome to a SignCallback after a slide-out animation. A factory fills the
 * request fields and signType before the fragment is shown; onViewCreated then calls
 * setupListeners, which resets the countdown state, picks one show method by signType, slides the
 * banner in and wires the tap handlers. Each show method writes txtMessage and then calls
 * startCountDown, whose Timer ticks go through handler and end in dispatchAction with the timeout
 * action unless a tap calls dispatchAction first. The TRC20 path loads the token name, symbol and
 * decimals with RxJava before the countdown starts, and onDestroyView disposes that subscription.
 */
package com.alrobex.wallet.ui.dAppBrowser.signmessage

import android.animation.Animator
import android.os.Bundle
import android.os.Handler
import android.transition.Slide
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.chain.service.MessageSignerBuilder
import app.chain.service.TokenContract
import app.eth.util.EthConverter
import app.eth.util.HexUtils
import app.wallet.interact.WalletInteract
import app.wallet.core.util.AppLogger
import app.wallet.util.ScaleTouchListener
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.github.rahatarmanahmed.cpv.CircularProgressView
import com.alrobex.wallet.base.BaseFragment
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.model.pojo.token.TRC20TokenInfo
import com.alrobex.wallet.service.networkApi.tomoblackRestful.TomoBlackApi
import com.alrobex.wallet.ui.dAppBrowser.tomox.TomoXOrderData
import com.zoidpay.zoidpaywallet.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.math.BigInteger
import java.util.Timer
import java.util.TimerTask
import trust.core.entity.Message
import trust.core.entity.Transaction

/**
 * Auto Sign Dialog - Fragment để hiển thị và xử lý các giao dịch tự động ký
 * 
 * Chức năng chính:
 * - Hiển thị thông tin giao dịch chờ ký (message, transaction, TRC20)
 * - Đếm ngược (3 giây), hết giờ thì gọi callback timeout
 * - Cung cấp callbacks cho các hành động của user (confirm/cancel/timeout)
 * - Hỗ trợ nhiều loại giao dịch với UI riêng biệt
 */
class AutoSignDialog : BaseFragment(){

    private var signMessage: Message<String>? = null      // Tin nhắn cần ký
    private var signTransaction: Transaction? = null      // Transaction cần ký


    private var callback: SignCallback? = null            // Callback handler cho các sự kiện
    /**
     * Set from the transaction's recipient in newTrc20Instance and passed as the second argument
     * of getTransferEvents; showTrc20Transfer returns early when it or amount is null.
     */
    private var fromAddress: String? = null               // Địa chỉ nhận của transaction (token contract, cho TRC20)
    private var toAddress: String? = null                 // Địa chỉ nhận (cho TRC20)
    private var amount: BigInteger? = null                // Số lượng token (cho TRC20)
    private var timer: Timer? = null                      // Timer đếm ngược
    private var timerTask: TimerTask? = null              // TimerTask đếm ngược
    private var restApi: TomoBlackApi? = null             // API client cho AlroBex
    private var trc20Service: TokenContract? = null       // Service cho TRC20 token operations
    private var trc20Disposable: Disposable? = null       // Subscription lấy thông tin token TRC20
    /**
     * Set by the first dispatchAction and cleared only in resetCountDownView, so a second tap or a
     * late timer tick after the first action is ignored until the view is set up again.
     */
    private var actionDispatched = false                  // Đã gửi hành động cho lần hiển thị này
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; startCountDown uses it to move Timer ticks off the Timer thread.
     */
    private val handler = Handler()                       // Handler cho UI operations
    private var signType = SignType.OTHER                 // Loại giao dịch cần ký
    /**
     * Used as the start value and as maxProgress. With a 1000 ms delay and ticks every 500 ms, the
     * timeout action runs at the seventh tick, about 4000 ms after startCountDown.
     */
    private val timeoutMs = 3000                          // Thời gian timeout: 3 giây
    /**
     * Counts down in steps of 500 and is restored to timeoutMs only by resetCountDownView, not by
     * startCountDown.
     */
    private var remainingMs = timeoutMs                   // Thời gian còn lại

    /**
     * The factories set private fields directly and give each fragment a top Slide for enter and
     * exit; only newTrc20Instance builds the token service. The action codes below choose which
     * SignCallback method runs when the slide-out animation ends.
     */
    companion object Factory {
        // Mã hành động truyền vào dispatchAction
        private const val ACTION_TIMEOUT = 1
        private const val ACTION_CONFIRM = 2
        private const val ACTION_CANCEL = 3

        /**
         * Tạo instance cho message signing (order, personal message)
         * 
         * @param dataMessage Tin nhắn cần ký
         * @param type Loại ký (MESSAGE hoặc PERSONAL_MESSAGE)
         * @param callback Handler xử lý kết quả
         * @return AutoSignDialog instance
         */
        fun newMessageInstance(
            dataMessage: Message<String>,
            type: SignType,
            callback: SignCallback
        ): AutoSignDialog {
            val autoSignDialog = AutoSignDialog()
            autoSignDialog.signMessage = dataMessage
            autoSignDialog.callback = callback
            autoSignDialog.enterTransition = Slide(Gravity.TOP)
            autoSignDialog.exitTransition = Slide(Gravity.TOP)
            autoSignDialog.signType = type
            return autoSignDialog
        }

        /**
         * showTransaction later shows this transaction's value through formatWei with 4.
         */
        fun newTransactionInstance(dataTransaction: Transaction,callback: SignCallback): AutoSignDialog {
            val autoSignDialog = AutoSignDialog()
            autoSignDialog.signTransaction = dataTransaction
            autoSignDialog.callback = callback
            autoSignDialog.enterTransition = Slide(Gravity.TOP)
            autoSignDialog.exitTransition = Slide(Gravity.TOP)
            autoSignDialog.signType = SignType.TRANSACTION

            return autoSignDialog
        }

        /**
         * Tạo instance cho transaction signing với TRC20 support
         * 
         * @param dataTransaction Transaction TRC20
         * @param toAddress Địa chỉ nhận
         * @param amount Số lượng token
         * @param callback Handler xử lý kết quả  
         * @return AutoSignDialog instance
         */
        fun newTrc20Instance(
            dataTransaction: Transaction, 
            toAddress: String, 
            amount: BigInteger,
            callback: SignCallback
        ): AutoSignDialog {
            val autoSignDialog = AutoSignDialog()
            autoSignDialog.signTransaction = dataTransaction
            autoSignDialog.callback = callback
            autoSignDialog.enterTransition = Slide(Gravity.TOP)
            autoSignDialog.exitTransition = Slide(Gravity.TOP)
            
            // Initialize TRC20 transfer
            autoSignDialog.fromAddress = dataTransaction.recipient.toString()
            autoSignDialog.toAddress = toAddress
            autoSignDialog.amount = amount
            autoSignDialog.signType = SignType.TRC20_TRANSFER
            // The token service is built here because showTrc20Transfer returns without a
            // countdown when trc20Service is null.
            autoSignDialog.trc20Service = MessageSignerBuilder().buildTokenService()
            autoSignDialog.restApi = TomoBlackApi()

            return autoSignDialog
        }
    }

    /**
     * OTHER is the default, so an instance whose type is not one of the four handled ones makes
     * setupListeners call onCancel at once, without the slide-out animation.
     */
    enum class SignType {
        MESSAGE,             // Tin nhắn thường
        PERSONAL_MESSAGE,    // Personal message 
        TRANSACTION,         // Transaction thường
        TRC20_TRANSFER,      // TRC20 token transfer
        OTHER               // Loại khác
    }

    /**
     * Methods are called from dispatchAction once the slide-out animation ends, at most one per
     * display because of actionDispatched; only the OTHER branch of setupListeners calls onCancel
     * directly.
     */
    interface SignCallback {
        /**
         * Khi user xác nhận ký giao dịch
         * Trigger: User tap vào dialog trong thời gian đếm ngược
         */
        fun onConfirm()

        /**
         * Khi user hủy giao dịch manually
         * Trigger: User tap nút cancel, hoặc loại giao dịch không được hỗ trợ
         */
        fun onCancel()

        /**
         * Khi hết thời gian timeout
         * Trigger: Đếm ngược về 0 mà không có interaction
         */
        fun onTimeout()
    }



    /**
     * Reached from showMessage when the hex-decoded message starts with TOMOX_ORDER:; it parses
     * the raw value through TomoXOrderData and writes a one-line order summary.
     */
    private fun showTomoXOrder() {
        try {
            // With no message the countdown still runs, so the banner times out over the layout's
            // default text.
            if (signMessage == null){
                startCountDown()
                return
            }

            AppLogger.debug("AutoSignDialog > setAsSignTomoXOrder: "+ signMessage!!.value )
            val userOrderData = TomoXOrderData.Companion.parseData(signMessage!!.value)
            AppLogger.debug("AutoSignDialog > setAsSignTomoXOrder: $userOrderData")
            val userAmount = if (userOrderData?.getUserAmount() != null) {
                BigDecimal(userOrderData.getUserAmount()!!.toDouble())
            } else {
                BigDecimal.ZERO
            }
            val userPrice = if (userOrderData?.getUserPrice() != null) {
                BigDecimal(userOrderData.getUserPrice()!!.toDouble())
            } else {
                BigDecimal.ZERO
            }
            // Example: side BUY, amount 2, base A, price 0.5, quote B gives, in order, the buy
            // string, 2, A, the at_price string, 0.5 and B/A. Any side other than BUY, null
            // included, shows the sell string.
            val text = when(userOrderData?.getAction()) {
                "CANCEL" -> getString(R.string.cancel_order)
                else -> {
                    String.format(
                        "%s %s %s %s %s %s/%s",
                        if (userOrderData?.getSide() == "BUY") {
                            getString(R.string.buy)
                        } else {
                            getString(R.string.sell)
                        },
                        EthConverter.INSTANCE.formatBigDecimalValue(userAmount, 9),
                        userOrderData?.getBaseTokenSymbol(),
                        getString(R.string.at_price),
                        EthConverter.INSTANCE.formatBigDecimalValue(userPrice, 9),
                        userOrderData?.getQuoteTokenSymbol(),
                        userOrderData?.getBaseTokenSymbol()
                    )
                }
            }
            view!!.findViewById<FontText>(R.id.txtMessage).text = text
            view!!.findViewById<LinearLayout>(R.id.autoSignContainer).tag = signMessage!!

            startCountDown()
        } catch (ex: java.lang.Exception) {
            // Any exception, for example from parseData or a null view, is only logged;
            // startCountDown is then skipped, so no timeout follows.
            AppLogger.error("setAsSignMsg: " + ex.localizedMessage)
        }
    }

    private fun showTransaction() {
        try {
            if (signTransaction != null) {
                // A null value shows as zero; with no transaction at all the countdown still
                // starts over the layout's default text.
                val value = signTransaction!!.value ?: BigInteger.ZERO
                view!!.findViewById<FontText>(R.id.txtMessage).text =
                    String.format(
                        getString(R.string.signing_transaction),
                        EthConverter.INSTANCE.formatWei(
                            value,
                            4
                        )
                    )

                view!!.findViewById<LinearLayout>(R.id.autoSignContainer).tag = signTransaction!!
            }

            startCountDown()
        } catch (ex: Exception) {
            AppLogger.error("setAsSignTx: " + ex.localizedMessage)
        }
    }

    /**
     * Needs the inflated view, so it runs from onViewCreated and returns when the fragment is not
     * added.
     */
    private fun setupListeners(){
        if (!isAdded) return
        // Resetting first clears actionDispatched and restores remainingMs, so taps and ticks of
        // this display are handled afresh.
        resetCountDownView()
        // OTHER falls to the else branch, which calls onCancel directly, bypassing dispatchAction;
        // the banner still slides in and gets its listeners.
        when(signType) {
            SignType.MESSAGE -> showMessage()
            SignType.PERSONAL_MESSAGE -> showMessage()
            SignType.TRANSACTION -> showTransaction()
            SignType.TRC20_TRANSFER -> showTrc20Transfer()
            else -> callback?.onCancel()
        }
        slideInContainer()

        // The whole container is the confirm target; taps after the first action are dropped by
        // dispatchAction.
        view!!.findViewById<LinearLayout>(R.id.autoSignContainer).setOnClickListener {
            dispatchAction(ACTION_CONFIRM)
        }

        // txt_hidden is the cancel control, driven by ScaleTouchListener's onTapped rather than a
        // click listener.
        view!!.findViewById<FontText>(R.id.txt_hidden).setOnTouchListener(ScaleTouchListener(
            object : ScaleTouchListener.Callback {
                override fun onTapped(view: View?) {
                    dispatchAction(ACTION_CANCEL)
                }
            }))
    }

    /**
     * Each call replaces any running timer, since a cancelled Timer cannot be scheduled again;
     * remainingMs is kept, so a restart continues from the current count.
     */
    private fun startCountDown(){

        stopCountDown()
        timer = Timer()

        timerTask = object : TimerTask() {
            override fun run() {
                // TimerTask runs on the Timer's own thread, so each tick is posted to handler to
                // read and change remainingMs and the views there.
                handler.post(object : Runnable {
                    override fun run() {
                        // Trace from 3000: the ticks leave 2500, 2000, 1500, 1000, 500 and 0, and
                        // the seventh tick, the first to see 0, dispatches the timeout.
                        if (remainingMs <= 0) {
                            dispatchAction(ACTION_TIMEOUT)
                        } else {
                            remainingMs -= 500
                            AppLogger.debug("onTick: " + remainingMs)
                            updateCountDownView()
                        }
                    }
                })
            }
        }
        // First tick after 1000 ms, then every 500 ms until stopCountDown cancels the timer.
        timer!!.schedule(timerTask!!, 1000, 500)
    }

    /**
     * Cancel drops the scheduled task and purge removes it from the queue; a tick already posted
     * to handler can still run, and actionDispatched makes its timeout a no-op.
     */
    private fun stopCountDown(){
        if (timer != null) {
            timer!!.cancel()
            timer!!.purge()
        }
    }

    /**
     * Shows remainingMs / 1000 + 1 as whole seconds: 2500 and 2000 show 3, 1500 and 1000 show 2,
     * 500 and 0 show 1. The ring shows remainingMs against a maxProgress of 3000.
     */
    private fun updateCountDownView(){
        if (!isAdded) return
        requireActivity().runOnUiThread(object : Runnable {
            override fun run() {
                view!!.findViewById<FontText>(R.id.txtCountDownTime).text =
                    (remainingMs / 1000 + 1).toString()
                view!!.findViewById<CircularProgressView>(R.id.progressCountDown)
                    .setProgress(remainingMs.toFloat())
            }
        })
    }

    /**
     * The flag is set before anything else, the countdown stops, and the callback waits for the
     * 400 ms slide-out to end. When the view is already gone it returns with the flag set, and no
     * callback is called.
     */
    private fun dispatchAction(action: Int){
        if (actionDispatched) return
        actionDispatched = true
        stopCountDown()
        val container = view?.findViewById<LinearLayout>(R.id.autoSignContainer)
        container ?: return
        YoYo.with(Techniques.SlideOutUp)
            .duration(400)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {

                }

                // Only onAnimationEnd reports the action; the start, cancel and repeat hooks call
                // nothing.
                override fun onAnimationEnd(animation: Animator?) {
                    when(action) {
                        ACTION_CONFIRM -> {
                            callback?.onConfirm()
                        }
                        ACTION_CANCEL -> {
                            callback?.onCancel()
                        }
                        ACTION_TIMEOUT -> {
                            callback?.onTimeout()
                        }
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }

            }).playOn(container)
    }

    /**
     * Slides the container down over 400 ms; with no view it does nothing.
     */
    private fun slideInContainer(){
        val container = view?.findViewById<LinearLayout>(R.id.autoSignContainer)
        container ?: return
        YoYo.with(Techniques.SlideInDown)
            .duration(400)
            .playOn(
                container
            )
    }

    /**
     * Initial state: the text shows timeoutMs / 1000, which is 3, and the ring is full at 3000 of
     * 3000.
     */
    private fun resetCountDownView(){
        if (!isAdded) return
        remainingMs = timeoutMs
        actionDispatched = false
        view!!.findViewById<FontText>(R.id.txtCountDownTime).text = (timeoutMs / 1000).toString()

        view!!.findViewById<CircularProgressView>(R.id.progressCountDown).maxProgress =
            timeoutMs.toFloat()
        view!!.findViewById<CircularProgressView>(R.id.progressCountDown).progress =
            timeoutMs.toFloat()
    }

    /**
     * Handles MESSAGE and PERSONAL_MESSAGE alike; the value is hex-decoded only to test for the
     * order prefix, and a plain message shows the raw value in signing_message.
     */
    private fun showMessage() {
        try {
            if (signMessage == null) {
                startCountDown()
                return
            } //No data to handle
            val msgData = HexUtils.INSTANCE.hexToString(signMessage!!.value)
            if (msgData.startsWith("TOMOX_ORDER:")) {
                showTomoXOrder()
                return
            }

            view!!.findViewById<FontText>(R.id.txtMessage).text =
                java.lang.String.format(getString(R.string.signing_message), signMessage!!.value)
            view!!.findViewById<LinearLayout>(R.id.autoSignContainer).tag = signMessage!!

            startCountDown()
        } catch (ex: Exception) {
            // As in showTomoXOrder, an exception, for example from hexToString, skips the
            // countdown.
            AppLogger.error("setAsSignMsg: " + ex.localizedMessage)
        }
    }

    /**
     * Unlike the other show methods it returns without a countdown when data or the service is
     * missing, and it starts the countdown only after the token details arrive.
     */
    private fun showTrc20Transfer() {
        try {
            if (fromAddress == null || amount == null) {
                return
            }

            // The selected wallet address and the stored contract address go to getTransferEvents,
            // whose items carry the name, symbol and decimals as first, second and third.
            val userAddress = WalletInteract().getSelectedWalletAddress()

            val service = trc20Service ?: return
            trc20Disposable = service.getTransferEvents(userAddress, fromAddress!!)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doOnSubscribe {
                    // Shown while the token details load on the io scheduler.
                    view!!.findViewById<FontText>(R.id.txtMessage).text =
                        getString(R.string.loading)
                }
                ?.doOnNext {
                    // Skips an item that arrives after the fragment was removed.
                    if (!isAdded) return@doOnNext
                    val info = TRC20TokenInfo()
                    info.name = it.first
                    info.decimals = it.third
                    info.symbol = it.second
                    // The amount is in the token's smallest unit; dividing by a power of ten
                    // always terminates, so divide needs no scale: 1500000 with 6 decimals gives
                    // 1.5.
                    val value =
                        BigDecimal(amount!!).divide(BigDecimal(BigInteger.TEN).pow(info.decimals!!))
                    // The recipient is cut to its first five characters plus an ellipsis, and the
                    // value is formatted with 10.
                    view!!.findViewById<FontText>(R.id.txtMessage).text =
                        String.format(
                            getString(R.string.transfering_trc_20_msg),
                            info.name,
                            "${toAddress?.substring(0, 5)}... ",
                            EthConverter.INSTANCE.formatBigDecimalValue(value, 10),
                            info.symbol
                        )
                    view!!.findViewById<FontText>(R.id.txtHeader).text =
                        "${getString(R.string.send)} ${info.name}"
                    view!!.findViewById<FontText>(R.id.txtTokenUnit).text = info.symbol

                    // The countdown starts only once the details are shown; a further item
                    // restarts it from the current remainingMs.
                    startCountDown()
                }
                ?.doOnError {
                    // Errors from the source or thrown in doOnNext land here and are shown as
                    // message text; no countdown starts, so no timeout follows.
                    view?.findViewById<FontText>(R.id.txtMessage)?.text = it.localizedMessage
                }
                ?.subscribe({}, { AppLogger.error("setAsSignTRC20Tx: " + it.localizedMessage) })

        } catch (ex: java.lang.Exception) {
            AppLogger.error("setAsSignTRC20Tx: " + ex.localizedMessage)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.item_auto_sign, container, false)

    }


    /**
     * Stops the timer so no more ticks are scheduled after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopCountDown()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup runs here because the listeners and show methods all look up views in the inflated
        // layout.
        setupListeners()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing with the view keeps doOnNext from writing to views that no longer exist.
        trc20Disposable?.dispose()
        trc20Disposable = null

    }
    
}
