/*
 * Hosts one withdrawal in a single confirm step. The presenter supplies the withdrawal through
 * onResult, which shows the confirm fragment for it. The hash that fragment reports goes back to
 * the presenter, whose receipt status reports are passed to the fragment until onWithdrawComplete
 * closes the screen.
 */
package com.alrobex.wallet.ui.tomomaster.withdraw

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.model.pojo.reward.WithdrawData
import com.zoidpay.zoidpaywallet.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Withdraws an unlocked stake: the confirm step with the slider, then the sent transaction is
 * followed until its receipt arrives.
 */
class WithdrawActivity : BaseActivity(), WithdrawView, WithdrawFragment.WithdrawCallback {

    private val disposables = CompositeDisposable()
    private var presenter: WithdrawPresenter? = null
    private var fragment: WithdrawFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shares the vote screen's layout, which provides the fragmentContainer used below.
        setContentView(R.layout.activity_vote_master_node)
        setupToolbar(true)
        setTitle(R.string.withdrawals)
        presenter = WithdrawPresenter2(this)
        presenter?.init()
    }

    override fun onResult(result: WithdrawData) {
        val withdraw = WithdrawFragment.create(this)
        withdraw.setWithdrawData(result)
        fragment = withdraw
        // Not put on the back stack, so back leaves the activity.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, withdraw).commit()
    }

    // Called from the sending thread.
    override fun onTransactionSent(txHash: String) {
        presenter?.sendTransaction(txHash)
    }

    override fun onWithdrawComplete() {
        finish()
    }

    override fun updateStatus(txId: String, status: String) {
        // Dropped until onResult has created the fragment.
        fragment?.onReceiveTxStatus(txId, status)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The confirm step starts the access gate from this activity (4894): hand it the answer.
        if (requestCode == 4894) {
            fragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun setLoading(loading: Boolean) {}

    override fun getContext(): Context = this

    override fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops following the transaction, then disposes the subscriptions registered through
        // addDisposable; any added after this is disposed at once.
        presenter?.pause()
        disposables.dispose()
    }
}
