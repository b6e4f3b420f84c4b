/*
 * Hosts a vote or unvote on one candidate in two fragment steps. The presenter supplies the
 * candidate through onResult, which shows the amount input, and that input's onAmountSelected
 * opens the confirm step for the amount. The hash the confirm step reports goes to the presenter,
 * whose status reports are passed back to the confirm step until onAnimationEnd closes the screen.
 */
package com.alrobex.wallet.ui.tomomaster.vote

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.navigation.VoteMasterNodeNavigator
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.model.pojo.candidateDetail.CandidateDetail
import com.zoidpay.zoidpaywallet.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.math.BigDecimal

/**
 * Vote (type 1) or unvote (type 2) on a candidate: the amount first, then the confirm step with
 * the slider; the sent transaction is followed until its receipt arrives.
 */
class VoteMasterNodeActivity : BaseActivity(), VoteMasterNodeView,
    VoteInputFragment.AmountCallback, VoteMasternodeFragment.VoteListener {

    private val disposables = CompositeDisposable()
    private var presenter: VoteMasterNodePresenter? = null
    private var confirmFragment: VoteMasternodeFragment? = null

    /**
     * Read from the intent on each access. A missing type counts as 1, so only an explicit 2 gives
     * the unvote path.
     */
    private val isUnvote: Boolean
        get() = intent.getIntExtra(VoteMasterNodeNavigator.launcher.argsTypeKey, 1) == 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vote_master_node)
        setupToolbar(true)
        setTitle(if (isUnvote) R.string.unvote else R.string.vote)
        presenter = TxStatusPresenter(this)
        presenter?.init()
    }

    override fun onResult(result: CandidateDetail) {
        val input = if (isUnvote) UnvoteInputFragment.newInstance(result, this)
        else VoteAmountInputFragment.newInstance(result, this)
        // The first step is not put on the back stack, so back from it leaves the activity.
        show(input, false)
    }

    override fun onAmountSelected(amount: String, amountInWei: BigDecimal) {
        // Does nothing until the presenter holds a candidate.
        val candidate = presenter?.candidateDetail ?: return
        val fragment = if (isUnvote) UnvoteView.newInstance(this) else VoteView.newInstance(this)
        fragment.setCandidateInfo(candidate, amount, amountInWei)
        confirmFragment = fragment
        // Put on the back stack, so back from the confirm step returns to the amount entry.
        show(fragment, true)
    }

    private fun show(fragment: Fragment, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }

    // Called from the sending thread.
    override fun onTransactionHash(hash: String) {
        presenter?.onTransactionConfirmed(hash)
    }

    override fun onAnimationEnd() {
        finish()
    }

    override fun updateTxStatus(txId: String, status: String) {
        // Dropped while no confirm step has been shown.
        confirmFragment?.onReceiveTxStatus(txId, status)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The confirm step starts the access gate from this activity (4893): hand it the answer.
        if (requestCode == 4893) {
            confirmFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun setLoading(loading: Boolean) {}

    override fun getContext(): Context = this

    override fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the presenter first. Disposing the composite then cancels every subscription
        // registered through addDisposable, and any added later is disposed at once.
        presenter?.onPause()
        disposables.dispose()
    }
}
