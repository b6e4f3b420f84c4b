/*
 * Reads the withdrawal data passed in the launching intent and, once a transaction id is set,
 * polls that transaction's status every five seconds until a status other than "0x2" arrives.
 * init() parses the intent extra and hands the result to the view. sendTransaction() stores the
 * id, logs a creation event and calls dispose(), which replaces any running timer with a new one.
 * Each timer tick posts checkTransactionStatus() to the handler's thread. That method queries the
 * client, treats errors as "0x2", and on any other status reports it to the view and calls pause()
 * to cancel the timer.
 */
package com.alrobex.wallet.ui.tomomaster.withdraw

import android.os.Handler

import com.google.gson.Gson
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.model.pojo.reward.WithdrawData

import app.analytics.events.EventNames
import app.chain.service.EthereumClient
import app.chain.service.MessageSignerBuilder
import app.navigation.WithdrawRouter
import app.network.NetworkConfig
import app.wallet.core.util.AppLogger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

class WithdrawPresenter2(
  val view: WithdrawView
) : WithdrawPresenter {

  /**
   * Built once in init from the view's context and the provider returned by NetworkConfig.
   */
  private val api: EthereumClient

  private val handler: Handler
  private var pollTimer: Timer? = null
  private var pollTask: TimerTask? = null
  private var withdrawData: WithdrawData? = null

  init {
    // A no-argument Handler binds to the looper of the thread constructing the presenter, so timer
    // ticks run the status check there rather than on the Timer thread.
    handler = Handler()
    val builder = MessageSignerBuilder()
    builder.setContext(view.getContext())
    builder.setNetwork(NetworkConfig.accessor.getProvider())
    api = builder.buildClient()
  }


  /**
   * Stop the status polling timer
   */
  override fun pause() {
    // A cancelled Timer cannot schedule again, which is why dispose() always creates a new one.
    if (pollTimer != null) {
      pollTimer!!.cancel()
      pollTimer!!.purge()
    }
  }

  /**
   * Stays null until sendTransaction; while null, dispose() starts no polling.
   */
  private var txId: String? = null

  override fun sendTransaction(txId: String) {
    this.txId = txId
    val `object` = JSONObject()
    `object`.put("type", "Confirmed")
    with(EventNames.Companion) { amplitude?.logEvent(txCreate, `object`) }

    this.dispose()
  }

  override fun init() {
    val mGson = Gson()
    // Needs the view to be a BaseActivity; a missing extra makes Gson return null, and then
    // onResult is not called.
    withdrawData = mGson.fromJson((view as BaseActivity).getIntent().getStringExtra(WithdrawRouter.getModelKey()), WithdrawData::class.java)
    if (withdrawData != null){
      view.onResult(withdrawData!!)
    }

  }


  companion object {

    /**
     * Logs the error before PendingStatusMapper turns it into "0x2".
     */
    private object ErrorLogConsumer : Consumer<Throwable> {
      override
      fun accept(e: Throwable) {
        AppLogger.exception(e)
      }
    }

    /**
     * Turns any throwable into the pending status "0x2", so one failed lookup keeps the polling
     * going instead of reporting a failed withdrawal.
     */
    private object PendingStatusMapper : Function<Throwable, String> {
      override
      fun apply(e: Throwable): String {
        return "0x2"
      }
    }
  }

  override fun dispose() {
    if (txId == null) return
    // Cancels any earlier timer so only one poll loop runs at a time.
    pause()
    pollTimer = Timer()
    pollTask = object : TimerTask() {
      override fun run() {
        handler.post { checkTransactionStatus() }
      }
    }
    // The first check comes after 100 ms, then one every 5000 ms.
    pollTimer!!.schedule(pollTask, 100, (5000).toLong())
  }


  /**
   * Query the transaction status; report it and stop polling unless it is "0x2"
   */
  fun checkTransactionStatus() {
    AppLogger.debug("getTransactionStatus: " + txId)
    // An empty id skips the query, but the timer keeps firing.
    if (txId!!.isEmpty()) return
    // For example, "0x1" is reported through updateStatus and stops polling, while "0x2" or an
    // error does nothing and leaves the next tick to ask again.
    api.getTransactionHash(txId!!)
      .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
      .doOnError(ErrorLogConsumer).onErrorReturn(PendingStatusMapper)
      .doOnSuccess(Consumer<String> { status ->
        if (status != "0x2") {
          view.updateStatus(txId!!, status)
          pause()
        }
      })
      .doOnSubscribe(Consumer<Disposable> { disposable ->
        view.addDisposable(disposable)
      })
      .subscribe()
  }

}
