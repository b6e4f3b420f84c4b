/*
 * Screen that shows a pending transfer and drives a TransactionExecutePresenter through it.
 * initViews parses a SendTransactionViewModel from the intent, builds the presenter through the
 * factory and calls init(). The presenter answers through onResult, which renders the summary and,
 * at most once per activity even across recreation, runs presenter.retry() on an AsyncTask thread.
 * The presenter's callbacks showMessage, showTxHash, showStatus and showError switch the status
 * text, colour and progress indicator on the UI thread and log analytics events. Lifecycle hooks
 * forward to the presenter: onPause calls release, onResume calls dispose, and onDestroy disposes
 * the subscriptions collected through addDisposable.
 */
package com.alrobex.wallet.ui.transactionExecute

import android.content.Context
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.View

import com.github.rahatarmanahmed.cpv.CircularProgressView
import com.google.gson.Gson
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.custom.view.TWButton
import com.zoidpay.zoidpaywallet.R

import app.analytics.events.EventNames
import app.candidate.detail.SendTransactionViewModel
import app.eth.util.EthConverter
import app.navigation.SendTokenNavigator
import app.navigation.TransactionExecuteNavigator
import app.network.ExplorerLinks
import app.wallet.core.util.AppLogger
import app.wallet.util.AppPreferences
import app.wallet.util.ScaleTouchListener
import app.wallet.util.SpanStyler

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.math.BigDecimal

import org.json.JSONObject

// A Java static field named Companion is shadowed by its nested class in Kotlin; read it through a typed val.
private val events: EventNames.Companion = EventNames.Companion

class TransactionExecuteActivity : BaseActivity(), TransactionExecuteView {


  /**
   * Set in initViews during onCreate, which runs before the onPause and onResume hooks that use
   * it.
   */
  private lateinit var presenter: TransactionExecutePresenter

  /**
   * Holds the subscriptions the presenter hands over through addDisposable; all are disposed
   * together in onDestroy.
   */
  private val disposables = CompositeDisposable()

  /**
   * Saved in onSaveInstanceState and restored in onCreate so a recreated activity does not start
   * retry() a second time.
   */
  private var taskStarted = false

  /**
   * Opens the send-token screen with a new, empty view model. Any exception is caught and ignored,
   * and in that case finish() is not reached.
   */
  private fun openNextScreen() {
    try {
      val model = SendTransactionViewModel()
      SendTokenNavigator.launcher.openSendTokenForTransaction(this, model, SendTokenNavigator.launcher.getTypeThree())
      this.finish()
    } catch (ex: Exception) {
    }
  }

  /**
   * The tag holds the transaction id that showMessage stored; with no tag or an empty one, nothing
   * opens.
   */
  private fun openExplorer() {
    var linkedExplorerUrl = findViewById<FontText>(R.id.btnSeeMore)
    if (linkedExplorerUrl.getTag() == null) {
      return
    }
    linkedExplorerUrl = findViewById<FontText>(R.id.btnSeeMore)
    val tag = linkedExplorerUrl.getTag() as String
    if (tag.isEmpty()) {
      return
    }
    ExplorerLinks.explorer.openTxInWebView(tag)
  }

  private fun initViews() {
    findViewById<FontText>(R.id.btnSeeMore).setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
      override fun onTapped(view: View?) {
        openExplorer()
      }
    }))

    findViewById<TWButton>(R.id.btnSubmit).setOnClickListener { openNextScreen() }
    findViewById<FontText>(R.id.btnBack).setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
      override fun onTapped(view: View?) {
        onBackPressed()
      }
    }))

    val factory = TransactionExecuteFactory
    val sendModel = getIntent().getStringExtra(TransactionExecuteNavigator.launcher.getModelKey())
    val gson = Gson()
    val model = gson.fromJson(sendModel, SendTransactionViewModel::class.java)

    presenter = factory.create(model, this)
    presenter.init()
  }

  override fun onResult(content: SendTransactionViewModel) {
    try {
      val mySelectedToken = content.token
      // Converts the smallest-unit amount to token units. For example, amountWei
      // "1500000000000000000" with 18 decimals divides by 10^18 to give exactly 1.5. A null token
      // uses 0 decimals, so the divisor is 1.
      val amount = BigDecimal(content.amountWei)
      val divisor = BigDecimal.TEN.pow(mySelectedToken?.decimals ?: 0)
      val tokenValue = amount.divide(divisor)

      val tokenPrice = EthConverter.INSTANCE.formatBigDecimalValue(tokenValue, 4)

      // Fills the you_are_sending template with the sending phrase, the formatted amount, the
      // token name and the destination address.
      val contentStr = java.lang.String.format(getString(R.string.you_are_sending),
          getString(R.string.are_sending),
          tokenPrice,
          mySelectedToken?.name,
          content.toAddress)

      val styler = SpanStyler.utils
      // The emphasised text is the amount, a space and the token symbol, so "1.5" with symbol X
      // becomes "1.5 X". A null token makes the !! throw; the catch below logs it, and the
      // background task is not started.
      val spanned = styler.boldWithColor(
          contentStr,
          Color.WHITE, StringBuilder()
          .append(tokenPrice)
          .append(" ").append(mySelectedToken?.symbol!!).toString()
      )

      val label = findViewById<FontText>(R.id.txtTransactionContent)
      label.setText(spanned)

      // Let the presenter continue on a background thread
      if (!taskStarted) {
        taskStarted = true
        // This runs after the summary is rendered and only once per activity; retry() then runs
        // off the main thread.
        PresenterTask(presenter).execute()
      }
    }catch (ex : Exception){
      AppLogger.exception(ex)
    }


  }

  /**
   * Only false changes the view, switching the spinner to a full, determinate 100; true is just
   * logged.
   */
  override fun setLoading(enabled: Boolean) {
    AppLogger.debug("setLoading: $enabled")
    runOnUiThread {
      if (!enabled) {
        val cpv = findViewById<CircularProgressView>(R.id.progressView)
        cpv.setIndeterminate(false)
        findViewById<CircularProgressView>(R.id.progressView).setProgress(100f)
      }
    }
  }


  override fun getContext(): Context {
    return this
  }

  override fun addDisposable(disposable: Disposable) {
    disposables.add(disposable)
  }

  /**
   * Logs txSuccess with the active wallet and the hash, then shows the completed text and the
   * success colour resources and stops the spinner.
   */
  override fun showTxHash(txId: String) {
    try {
      this.runOnUiThread {
        val info = JSONObject()
        info.put("address", AppPreferences.init(this).getActiveWallet())
        info.put("tx_hash", txId
        )
        events.amplitude?.logEvent(events.txSuccess, info)

        findViewById<FontText>(R.id.txtTransactionStatus).setText(getString(R.string.completed))
        findViewById<CircularProgressView>(R.id.progressView).setColor(this.getResources().getColor(R.color.c4cd964))
        findViewById<View>(R.id.colorView).setBackground(this.getResources().getDrawable(R.drawable.circle_4cd964))
        setLoading(false)
      }
    } catch (ex: Exception) {
      AppLogger.exception(ex)
    }
  }

  /**
   * Shows the error label and failure colours and logs txFail with the activity class name and the
   * id.
   */
  override fun showStatus(txId : String) {
    try {
      this.runOnUiThread {
        AppLogger.debug("onTransactionFailed")
        var tvErrInfo = findViewById<FontText>(R.id.txtError)
        tvErrInfo.setText(getString(R.string.error))
        tvErrInfo = findViewById(R.id.txtError)
        tvErrInfo.setVisibility(View.VISIBLE)
        findViewById<FontText>(R.id.txtTransactionStatus).setText(R.string.error3)
        findViewById<CircularProgressView>(R.id.progressView).setColor(this.getResources().getColor(R.color.cff3b30))
        findViewById<View>(R.id.colorView).setBackground(this.getResources().getDrawable(R.drawable.circle_ff3b30))

        val error = JSONObject()
        error.put("where", this.javaClass.getName())
        error.put("txId", txId)
        events.amplitude?.logEvent(events.txFail, error)
        setLoading(false)
      }
    } catch (ex: Exception) {
      AppLogger.exception(ex)
    }
  }

  /**
   * Logs txCreate and shows the waiting-for-confirmation state. Storing txId as the tag of
   * btnSeeMore lets openExplorer open this transaction later.
   */
  override fun showMessage(txId: String) {
    this.runOnUiThread {
      val creation = JSONObject()
      creation.put("type", "Confirmed")
      events.amplitude?.logEvent(events.txCreate, creation)

      AppLogger.debug("onTransactionCreated: " + txId)
      findViewById<FontText>(R.id.txtTransactionStatus).setText(R.string.waiting_confirm)
      this.runOnUiThread {
        findViewById<CircularProgressView>(R.id.progressView).setColor(this.getResources().getColor(R.color.c00A7FF))
        findViewById<View>(R.id.colorView).setBackground(this.getResources().getDrawable(R.drawable.circle_00a7ff))
      }

      val linkedExplorerUrl = findViewById<FontText>(R.id.btnSeeMore)
      linkedExplorerUrl.setTag(txId)

      setLoading(true)
    }
  }

  /**
   * The message text is chosen before switching to the UI thread. A message containing
   * "UnknownHostException" shows the cannot_connect string; any other exception shows its
   * localized message, or its toString() when that message is null.
   */
  override fun showError(e: Exception) {
    try {
      val value : String
      // A null localized message falls back to the exception's own text.
      if (e.getLocalizedMessage()?.contains("UnknownHostException") == true) {
        value = getString(R.string.cannot_connect_to_alrobex)
      } else {
        value = e.getLocalizedMessage() ?: e.toString()
      }
      runOnUiThread {
        findViewById<FontText>(R.id.txtTransactionStatus).setText(context.getString(R.string.error3))
        findViewById<CircularProgressView>(R.id.progressView).setColor(resources.getColor(R.color.cff3b30))
        findViewById<View>(R.id.colorView).setBackground(resources.getDrawable(R.drawable.circle_ff3b30))
        var tvErrInfo = findViewById<FontText>(R.id.txtError)
        tvErrInfo.setText(value)
        tvErrInfo = findViewById(R.id.txtError)
        tvErrInfo.setVisibility(View.VISIBLE)
        setLoading(false)
        AppLogger.error("TomoPresenter > onTransactionError: " + e.getLocalizedMessage())
        val data = JSONObject()
        data.put("where", this.javaClass.getName())
        data.put("errorMsg", e.getLocalizedMessage())
        events.amplitude?.logEvent(events.txError, data)
      }
    } catch (ex: Exception) {
      AppLogger.exception(ex)
    }
  }

  override fun onBackPressed() {
    // The extra under getExecuteKey defaults to true when absent.
    TransactionExecuteNavigator.launcher.finishOrGoHome(this, intent.getBooleanExtra(TransactionExecuteNavigator.launcher.getExecuteKey(), true))
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.`activity_transaction_execute_2`
    )

    // The flag must be restored before initViews, because presenter.init() there may call
    // onResult, which checks it.
    taskStarted = savedInstanceState?.getBoolean("transaction_task_started", false) ?: false
    initViews()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putBoolean("transaction_task_started", taskStarted)
  }

  override fun onDestroy() {
    super.onDestroy()
    disposables.dispose()
  }

  override fun onPause() {
    super.onPause()
    // Each pause calls release and each resume calls dispose, so the two alternate over the
    // activity's visible lifetime.
    presenter.release()
  }

  override fun onResume() {
    super.onResume()
    presenter.dispose()
  }

  /**
   * doInBackground runs on a background thread, so retry() and any view callbacks it triggers run
   * there; the UI-changing callbacks wrap their work in runOnUiThread.
   */
  open class PresenterTask(private var presenter: TransactionExecutePresenter) : AsyncTask<Unit, Unit, Unit>() {
    public override fun doInBackground(vararg params: Unit?) {
      runPresenterTask(*params)
    }

    /**
     * Open, so a subclass can replace what the background step runs.
     */
    protected open fun runPresenterTask(vararg params: Unit?) {
      presenter.retry()
    }
  }
}
