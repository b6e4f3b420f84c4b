package com.alrobex.wallet.ui.tomomaster.withdraw

import android.os.Handler

import com.google.gson.Gson
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.model.pojo.reward.WithdrawData

import app.analytics.events.EventNames
import app.chain.service.EthereumClient
import app.chain.web3.service.ServiceBuilder
import app.navigation.WithdrawRouter
import app.network.NetworkConfig
import app.wallet.core.util.AppLogger

import g.c.d0.g_2
import g.c.d0.o

import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

/**
 * Presenter that polls a transaction's status every 5 s once a tx id is set, and reports the
 * status to the view.
 */
class WithdrawPresenter2(
  val view: WithdrawView
) : WithdrawPresenter {

  private val api: EthereumClient

  private val handler: Handler
  private var pollTimer: Timer? = null
  private var pollTask: TimerTask? = null
  private var withdrawData: WithdrawData? = null

  init {
    handler = Handler()
    val builder = ServiceBuilder()
    builder.setContext(view.getContext())
    builder.setNetwork(NetworkConfig.currentNetwork())
    api = builder.build()
  }


  /**
   * Stop the status polling timer
   */
  override fun pause() {
    // The timer is cancelled but not cleared. dispose() always builds a fresh Timer, so a
    // cancelled one is never rescheduled.
    if (pollTimer != null) {
      pollTimer!!.cancel()
      pollTimer!!.purge()
    }
  }

  private var txId: String? = null

  override fun sendTransaction(txId: String) {
    this.txId = txId
    val `object` = JSONObject()
    `object`.put("type", "Confirmed")
    EventNames.amplitude?.D(EventNames.txCreate, `object`)

    // txId must be assigned before this call, because dispose() returns without scheduling when
    // txId is null.
    this.dispose()
  }

  override fun init() {
    val mGson = Gson()
    // The cast requires the view to be a BaseActivity. A missing extra makes Gson return null, and
    // then nothing is shown.
    withdrawData = mGson.fromJson((view as BaseActivity).getIntent().getStringExtra(WithdrawRouter.getDataKey()), WithdrawData::class.java)
    if (withdrawData != null){
      view.onResult(withdrawData!!)
    }

  }


  companion object {

    /**
     * Logs every throwable it receives.
     */
    private object ErrorLogConsumer : g_2<Throwable> {
      override
      fun accept(e: Throwable) {
        AppLogger.exception(e)
      }
    }

    /**
     * Turns any throwable into an empty string.
     */
    private object EmptyStringMapper : o<Throwable, String> {
      override
      fun apply(e: Throwable): String {
        return ""
      }
    }
  }

  override fun dispose() {
    if (txId == null) return
    pollTimer = Timer()
    pollTask = object : TimerTask() {
      override fun run() {
        // TimerTask runs on the timer's own thread, so the check is posted to the looper of the
        // thread that built this presenter.
        handler.post { checkTransactionStatus() }
      }
    }
    // The first check runs after 100 ms, then one runs every 5000 ms.
    pollTimer!!.schedule(pollTask, 100, (5000).toLong())
  }


  /**
   * Query the transaction status; report it and stop polling unless it is "0x2"
   */
  fun checkTransactionStatus() {
    AppLogger.debug("getTransactionStatus: " + txId)
    // Only reached through dispose(), which guarantees txId is non-null. An empty id makes no
    // request.
    if (txId!!.isEmpty()) return
    api.getTransactionHash(txId!!)
      .o(g.c.j0.a.c()).j(g.c.b0.b.a.c())
      .o(g.c.j0.a.c()).j(g.c.b0.b.a.c())
      .e(ErrorLogConsumer).k(EmptyStringMapper)
      .g(g_2<String> { status ->
        if (status != "0x2") {
          // Any status other than "0x2" is reported and stops polling. "0x2" keeps the timer
          // running.
          view.updateStatus(txId!!, status)
          pause()
        }
      })
      .f(g_2<g.c.c0.b> { disposable ->
        view.addDisposable(disposable)
      })
      .l()
  }

}
