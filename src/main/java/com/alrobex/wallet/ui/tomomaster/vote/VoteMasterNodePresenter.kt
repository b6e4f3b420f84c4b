package com.alrobex.wallet.ui.tomomaster.vote

import com.alrobex.wallet.model.pojo.candidateDetail.CandidateDetail

/**
 * Reads the candidate of the vote screen and follows the sent transaction until its receipt.
 */
interface VoteMasterNodePresenter {
    var candidateDetail: CandidateDetail?

    fun init()

    fun onTransactionConfirmed(txId: String)

    fun startPolling()

    fun onPause()
}
