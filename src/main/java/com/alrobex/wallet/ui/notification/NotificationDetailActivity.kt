/*
 * Reads the notification id from the launch intent and requests that notification's detail from
 * the API. Once the detail arrives, it fills in the title, the HTML contents and an optional link.
 * The request's subscription is held in disposables and dropped in onDestroy. If the request
 * fails, the error is logged, a toast is shown and the screen closes.
 */
package com.alrobex.wallet.ui.notification

import android.os.Bundle
import android.view.View
import androidx.core.text.HtmlCompat
import app.navigation.NotificationDetailRouter
import app.network.ExplorerLinks
import app.notification.NotificationResponse
import app.wallet.core.util.AppLogger
import app.wallet.util.Toaster
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.service.networkApi.tomoblackRestful.TomoBlackApi
import com.google.gson.annotations.SerializedName
import com.zoidpay.zoidpaywallet.R
import io.reactivex.disposables.CompositeDisposable

/**
 * One news notification, fetched by the id the push message carried (extra DATA).
 */
class NotificationDetailActivity : BaseActivity() {

    /** The "notification" data of a push message. */
    data class NotificationExtra(@SerializedName("notificationId") val notificationId: String = "")

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_detail)
        setupToolbar(true)
        setTitle(R.string.notification)
        /**
         * A missing extra becomes an empty id, which is still sent to the API.
         */
        val id = intent.getStringExtra(NotificationDetailRouter.getDataKey()) ?: ""
        disposables.add(TomoBlackApi().getNotificationDetail(id).subscribe({ show(it) }, {
            AppLogger.error(it)
            Toaster.show(R.string.error)
            finish()
        }))
    }

    private fun show(notification: NotificationResponse) {
        // The progress bar is hidden only on success; on failure the activity finishes instead.
        findCachedViewById(R.id.progressBar)?.visibility = View.GONE
        (findCachedViewById(R.id.txtTitle) as FontText).text = notification.title ?: ""
        (findCachedViewById(R.id.txtContents) as FontText).text =
            HtmlCompat.fromHtml(notification.contents ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT)
        val link = notification.linkTo
        val txtLink = findCachedViewById(R.id.txtLink) as FontText
        // A null or empty link hides the link line; otherwise a tap on it opens the URL through
        // the explorer link helper.
        txtLink.visibility = if (link.isNullOrEmpty()) View.GONE else View.VISIBLE
        txtLink.text = link
        txtLink.setOnClickListener { ExplorerLinks.explorer.openWebUrl(link) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the request here means show is not called after the screen is destroyed, even
        // when a result arrives late.
        disposables.dispose()
    }
}
