/*
 * Drives a paged transaction list for the selected wallet. Each page number pushed into a
 * PublishProcessor is flatMapped into an API request for 20 transactions. The request can be
 * narrowed to a contract address taken from filters in the launching intent's "filter" JSON extra.
 * Results are observed on the main thread, de-duplicated by hash and handed to the view, and an
 * empty page marks the end of the list. Because PublishProcessor keeps no values, init must
 * subscribe before refresh or loadMore push page numbers.
 */
package com.alrobex.wallet.ui.transactionList

import android.util.Log
import app.wallet.interact.WalletInteract
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.model.pojo.transaction.RawTransactionList
import com.alrobex.wallet.service.networkApi.tomoblackRestful.TomoBlackApi
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.processors.PublishProcessor

class TransactionListPresenter2(var view: TransactionListView) : TransactionListPresenter {
    /**
     * Set when a page is requested and cleared when a result with items arrives; while it is set,
     * isLastPage reports true so the list stops asking for more.
     */
    private var loading: Boolean = false
    private var lastPage: Boolean = false
    private val accountManager: WalletInteract = WalletInteract()
    private val apiService = TomoBlackApi()
    private val pageSubject = PublishProcessor.create<Int>()
    private var page = 1
    private var filters: List<TransactionFilter> = ArrayList()

    fun getAccountAddress(): String {
        return accountManager.getSelectedWalletAddress()
    }

    override fun init() {
        loadFilterFromIntent()
        pageSubject.hide()
                .flatMap<RawTransactionList> {
                    loading = true
                    view.setLoading(true)
                    Log.d("Orrin", "it -> getTransactions: $it")
                    fetchTransactions(it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d("Orrin", "it -> $it")
                    // A result with no items but a URL is treated as a redirect: the view opens
                    // the link, and loading stays set because of the early return.
                    if (it.items == null && it.url.isNotEmpty()) {
                        view.openLink(it.url)
                        return@subscribe
                    }
                    if (null != it.items) {
                        // An empty page, for example one past the final transaction, sets lastPage
                        // so isLastPage blocks further loadMore calls until refresh.
                        lastPage = it.items!!.isEmpty()
                        // distinctBy keeps the first item for each hash, but only within this
                        // page.
                        view.onResult(it.items!!.distinctBy {
                            it.hash
                        })
                    }
                    loading = false
                    view.setLoading(false)
                }, ErrorLogger).let {
                    view.addDisposable(it)
                }

        pageSubject.onNext(page)

    }

    fun fetchTransactions(page: Int): Flowable<RawTransactionList> {
        var contractAddress: String? = null
        // The last filter of type 1 supplies the contract address
        filters.forEach {
            Log.d("Orrin", "getTransactions -> it: $it")
            when (it.type) {
                1 -> contractAddress = it.key
            }
        }
        // onErrorReturn turns a failed request into a default RawTransactionList, so a network
        // error does not terminate the outer page stream.
        return apiService
                .getRawTransactionListV2(getAccountAddress(), this.page, 20, contractAddress)
                .onErrorReturn(ErrorToEmptyMapper)
                .toFlowable(BackpressureStrategy.BUFFER)
    }

    override fun refresh() {
        // loading is not reset here; it is cleared only when the page 1 result arrives.
        page = 1
        lastPage = false
        pageSubject.onNext(page)
    }

    override fun loadMore() {
        loading = true
        // The page number is incremented before it is emitted: after init has requested page 1,
        // the first loadMore requests page 2.
        page++
        pageSubject.onNext(page)
    }

    override fun isLastPage(): Boolean {
        return loading || lastPage
    }

    private fun loadFilterFromIntent() {
        // The view's context must be a BaseActivity, or this cast throws.
        val activity = view.getContext() as BaseActivity
        if (activity.intent.extras == null) {
            return
        }
        val filterJson = activity.intent.extras!!.getString("filter", "")
        // A missing or empty extra keeps the empty filter list, and showFilters is called in
        // either case.
        if (!filterJson.isNullOrEmpty()) {
            val filters = Gson().fromJson<List<TransactionFilter>>(
                filterJson,
                object : TypeToken<List<TransactionFilter>>() {

                }.type
            )
            this.filters = filters
        }
        view.showFilters(filters)
    }

    override fun close() {
        accountManager.close()
    }

    private object ErrorToEmptyMapper : Function<Throwable, RawTransactionList> {
        override fun apply(e: Throwable): RawTransactionList {
            return RawTransactionList()
        }
    }

    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Log.d("Orrin", "Loi ${t.localizedMessage}")
        }
    }
}
