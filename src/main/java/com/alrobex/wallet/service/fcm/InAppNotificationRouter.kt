/*
 * Turns a received Firebase push message into an in-app banner shown over whatever screen the
 * application reports as current. handleMessage works out the target address from the payload, and
 * routeNotification then picks a builder by the notification's click action and passes it the
 * matching data entry. Each builder creates an Alerter banner with the shared duration and orange
 * styling. On tap, a builder hides the banner and opens a candidate detail, notification detail,
 * transaction view, withdrawals list, send screen or DApp browser. The masternode,
 * incoming-transaction and confirm-transaction builders also store the raw payload on the current
 * screen before the banner is shown.
 */
package com.alrobex.wallet.service.fcm

import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.alrobex.wallet.base.MainApplication
import com.alrobex.wallet.model.pojo.application.ApplicationItem
import com.alrobex.wallet.model.pojo.message.DeepLink
import com.alrobex.wallet.ui.notification.NotificationDetailActivity
import com.zoidpay.zoidpaywallet.R
import com.tapadoo.alerter.Alerter
import app.navigation.CandidateDetailRouter
import app.navigation.DAppBrowserRouter
import app.navigation.NotificationDetailRouter
import app.navigation.SendTokenNavigator
import app.navigation.TransactionViewNavigator
import app.navigation.WithdrawalsListRouter
import app.network.NetworkConfig
import app.wallet.core.util.AppLogger
import app.wallet.util.AppPreferences
import org.json.JSONObject

/**
 * Each instance holds one message. handleMessage is its only non-private method and the sole way
 * in, and it can be called again on the same instance.
 */
class InAppNotificationRouter(private var remoteMessage: RemoteMessage) {

    /**
     * Every banner built in this class gets this same value through setDuration().
     */
    private val timeoutMillis: Long = 5000

    /**
     * Execute as a new masternode alert
     */
    private fun executeAsMasternodeAlert(notification: RemoteMessage.Notification, address: String, data: String) {
        AppLogger.debug("executeAsMasternodeAlert from ${MainApplication.getInstance().getCurrentScreen()::class.simpleName}")
        // The raw payload is stored on the screen that is current when the message arrives, before
        // the banner exists. It is stored whether or not the banner is ever tapped.
        MainApplication.getInstance().getCurrentScreen().setPendingNotificationData(data)

        val notificationBuilder = Alerter.create(MainApplication.getInstance().getCurrentScreen())
        notificationBuilder.setTitle(notification.title!!)
        notificationBuilder.setText(notification.body!!)
        notificationBuilder.setDuration(timeoutMillis)
        notificationBuilder.setBackgroundColorRes(R.color.orange)
        notificationBuilder.enableSwipeToDismiss()

        notificationBuilder.setOnClickListener(View.OnClickListener { view ->
            Alerter.hide()
            // getCurrentScreen is read at tap time, so it may differ from the screen that showed
            // the banner.
            CandidateDetailRouter().openCandidateDetailWithAddress(MainApplication.getInstance().getCurrentScreen(), data, address)
        })

        notificationBuilder.show()
    }

    /**
     * Execute as new notification
     */
    private fun executeAsNewNotification(title: String, address: String, body: String, data: String) {
        // This builder receives title and body already unwrapped by routeNotification and does not
        // store pending data on the screen.
        val notificationBuilder = Alerter.create(MainApplication.getInstance().getCurrentScreen())
        notificationBuilder.setTitle(title)
        notificationBuilder.setText(body)
        notificationBuilder.setDuration(timeoutMillis)
        notificationBuilder.setBackgroundColorRes(R.color.orange)
        notificationBuilder.enableSwipeToDismiss()

        // The payload is parsed into NotificationExtra only when tapped, and only its
        // notificationId is passed on. A parse failure therefore happens inside the listener,
        // outside routeNotification's try block.
        notificationBuilder.setOnClickListener(View.OnClickListener { view ->
            Alerter.hide()

            // Notification extra
            val notificationExtra = Gson().fromJson(data, NotificationDetailActivity.NotificationExtra::class.java)

            with(NotificationDetailRouter.Companion) { openNotificationDetail(MainApplication.getInstance().getCurrentScreen(), 2, notificationExtra.notificationId) }
        })

        notificationBuilder.show()
    }

    /**
     * Execute as incoming transaction
     */
    private fun executeAsIncomingTransaction(notification: RemoteMessage.Notification, address: String, data: String, networkId: String) {
        AppLogger.debug("executeAsIncomingTransaction from ${MainApplication.getInstance().getCurrentScreen()::class.simpleName}")
        AppLogger.debug("InAppNotificationService > executeAsIncomingTransaction: transaction: $data")
        // This is the same pending-data step as the masternode banner, here holding the
        // transaction JSON string.
        MainApplication.getInstance().getCurrentScreen().setPendingNotificationData(data)

        val notificationBuilder = Alerter.create(MainApplication.getInstance().getCurrentScreen())
        notificationBuilder.setTitle(notification.title!!)
        notificationBuilder.setText(notification.body!!)
        notificationBuilder.setDuration(timeoutMillis)
        notificationBuilder.setBackgroundColorRes(R.color.orange)
        notificationBuilder.enableSwipeToDismiss()

        notificationBuilder.setOnClickListener(View.OnClickListener { view ->
            Alerter.hide()

            // Extras
            val extras = Bundle()
            // These keys go to openTransactionView. The transaction value is the raw JSON string.
            // The network value is empty when the payload had no network entry, because
            // routeNotification substitutes "" for it.
            extras.putString("transaction", data)
            extras.putBoolean("backToRoot", true)
            extras.putString("address", address)
            extras.putString("network", networkId)

            // Navigate to transaction detail feature
            TransactionViewNavigator.launcher.openTransactionView(MainApplication.getInstance().getCurrentScreen(), extras)
        })

        notificationBuilder.show()
    }

    /**
     * Execute as withdraw
     */
    private fun executeAsWithdraw(title: String, address: String, body: String) {
        val notificationBuilder = Alerter.create(MainApplication.getInstance().getCurrentScreen())
        notificationBuilder.setTitle(title)
        notificationBuilder.setText(body)
        notificationBuilder.setDuration(timeoutMillis)
        notificationBuilder.setBackgroundColorRes(R.color.orange)
        notificationBuilder.enableSwipeToDismiss()

        notificationBuilder.setOnClickListener(View.OnClickListener { view ->
            Alerter.hide()
            // The address can be empty here, because handleMessage blanks any address equal to the
            // active wallet.
            WithdrawalsListRouter().openWithdrawalsList(MainApplication.getInstance().getCurrentScreen(), address)
        })

        notificationBuilder.show()
    }

    /**
     * Execute as default type
     */
    private fun executeAsDefault(title: String, body: String) {
        // This is the only builder with no click listener, so the banner just times out or is
        // swiped away.
        val notificationBuilder = Alerter.create(MainApplication.getInstance().getCurrentScreen())
        notificationBuilder.setTitle(title)
        notificationBuilder.setText(body)
        notificationBuilder.setDuration(timeoutMillis)
        notificationBuilder.setBackgroundColorRes(R.color.orange)
        notificationBuilder.enableSwipeToDismiss()

        notificationBuilder.show()
    }

    /**
     * Execute as external URL
     */
    private fun executeAsExternalUrl(notification: RemoteMessage.Notification, address: String?, data: String?) {
        // The data is the JSON string taken from either transactionData or deeplinkData, and it is
        // parsed only to read its deepLink field.
        val notificationExtra = Gson().fromJson(data, DeepLink::class.java)

        val url = notificationExtra.deepLink

        if (url.startsWith("alrobex://dapp?url=") || url.startsWith("alrobex:dapp?url=")) {
            val builtUrl = url.replace("alrobex://dapp?url=", "").replace("alrobex:dapp?url=", "")
            // The lowercased copy is used only for the pattern check. The browser receives
            // builtUrl with its original casing.
            val lowerUrl = builtUrl.toLowerCase()

            // A link that fails the WEB_URL match shows no banner and has no fallback.
            if (Patterns.WEB_URL.matcher(lowerUrl).matches()) {
                val notificationBuilder = Alerter.create(MainApplication.getInstance().getCurrentScreen())
                notificationBuilder.setTitle(notification.title!!)
                notificationBuilder.setText(notification.body!!)
                notificationBuilder.setDuration(timeoutMillis)
                notificationBuilder.setBackgroundColorRes(R.color.orange)
                notificationBuilder.enableSwipeToDismiss()

                notificationBuilder.setOnClickListener(View.OnClickListener { view ->
                    Alerter.hide()

                    // Launch to Dapp browser
                    DAppBrowserRouter().openDApp(
                        MainApplication.getInstance().getCurrentScreen(),
                        ApplicationItem(
                            null, null, null, "full",
                            builtUrl, NetworkConfig.accessor.provider.networkProvider, "88", false
                        ), true
                    )
                })

                notificationBuilder.show()
            }
        } else if (url.startsWith("alrobex:0x")) {
            executeAsConfirmTx(notification, address!!, data!!)
        }
    }

    /**
     * Execute as confirm transaction
     */
    private fun executeAsConfirmTx(notification: RemoteMessage.Notification, address: String, data: String) {
        AppLogger.debug("executeAsConfirmTx from ${MainApplication.getInstance().getCurrentScreen()::class.simpleName}")
        AppLogger.debug("InAppNotificationService > executeAsConfirmTx: deepLinkData $data")
        // This is the same pending-data step as the other payload-carrying banners. It runs for
        // both the "confirm-tx" route and the "alrobex:0x" deep links.
        MainApplication.getInstance().getCurrentScreen().setPendingNotificationData(data)

        val notificationBuilder = Alerter.create(MainApplication.getInstance().getCurrentScreen())
        notificationBuilder.setTitle(notification.title!!)
        notificationBuilder.setText(notification.body!!)
        notificationBuilder.setDuration(timeoutMillis)
        notificationBuilder.setBackgroundColorRes(R.color.orange)
        notificationBuilder.enableSwipeToDismiss()

        notificationBuilder.setOnClickListener(View.OnClickListener { view ->
            Alerter.hide()
            // The JSON is parsed at tap time, and its deepLink value is passed as is, together
            // with the address, to the send screen.
            val jsonObject = JSONObject(data)
            SendTokenNavigator.launcher.openSendTokenFromDeepLink(MainApplication.getInstance().getCurrentScreen(), jsonObject.getString("deepLink"), address)
        })

        notificationBuilder.show()
    }

    /**
     * Routing notification
     */
    private fun routeNotification(notification: RemoteMessage.Notification?, toAddress: String) {
        // The try covers building and showing the banner. Any missing title, body or data key (via
        // !!) or a Gson failure is logged, and no banner appears. Click listeners run later and
        // are not covered.
        try {
            val data = remoteMessage.data

            AppLogger.debug("InAppNotificationService > routingNotification: notification ${notification}")
            AppLogger.debug("InAppNotificationService > routingNotification: remoteMessage $remoteMessage")
            AppLogger.debug("InAppNotificationService > routingNotification: toAddress $toAddress")
            AppLogger.debug("InAppNotificationService > routingNotification: data $data")

            // A message with no notification part falls to the else branch. There,
            // notification?.title!! throws, which is caught below, so data-only messages never
            // show a banner.
            when (notification?.clickAction) {
                "masternode" -> {
                    // It's a masternodeAlert announce
                    Log.d("TTDN", "executeAsMasternodeAlert")
                    // Each branch reads its own data key: masternode, notification, transaction,
                    // or transactionData. If the key is absent, the !! throws and nothing is
                    // shown.
                    executeAsMasternodeAlert(notification, toAddress, data["masternode"]!!)
                }

                "notification" -> {
                    Log.d("TTDN", "executeAsNewNotification")
                    executeAsNewNotification(notification.title!!, toAddress, notification.body!!, data["notification"]!!)
                }

                "in-tx" -> {
                    // It's a incoming transaction notification
                    Log.d("TTDN", "executeAsIncomingTransaction")
                    executeAsIncomingTransaction(
                        notification,
                        toAddress,
                        data["transaction"]!!,
                        data["network"] ?: ""
                    )
                }

                "open-by-deeplink" -> {
                    // This logs deeplinkData even when the transactionData branch below is the one
                    // taken.
                    AppLogger.debug("InAppNotificationService > routingNotification: datakey ${data["deeplinkData"]}")

                    // transactionData takes precedence over deeplinkData. When neither key is
                    // present, this branch shows nothing and logs nothing further.
                    if (data.containsKey("transactionData")) {
                        Log.d("TTDN", "executeAsExternalURL transactionData")
                        executeAsExternalUrl(notification, toAddress, data["transactionData"])
                    } else if (data.containsKey("deeplinkData")) {
                        Log.d("TTDN", "executeAsExternalURL deeplinkData")
                        executeAsExternalUrl(notification, toAddress, data["deeplinkData"])
                    }
                }

                "confirm-tx" -> {
                    // It's a confirm transaction
                    Log.d("TTDN", "executeAsConfirmTx")
                    executeAsConfirmTx(notification, toAddress, data["transactionData"]!!)
                }

                "withdraw" -> {
                    // It's a withdraw announce
                    Log.d("TTDN", "executeAsWithdraw")
                    executeAsWithdraw(notification.title!!, toAddress, notification.body!!)
                }

                else -> {
                    Log.d("TTDN", "executeDefault")
                    executeAsDefault(notification?.title!!, notification.body!!)
                }
            }
        } catch (e: Throwable) {
            // Only the exception message is logged; the stack trace is dropped.
            AppLogger.error("InAppNotificationService > routingNotification: ${e.localizedMessage}")
        }
    }

    /**
     * Handle remoteMessage
     */
    fun handleMessage() {
        val data = remoteMessage.data
        val notification = remoteMessage.notification
        // An explicit address entry in the payload wins. Otherwise the active wallet is used,
        // which then matches the check below and ends up as "" (as long as both preference reads
        // return the same value).
        var toAddress = if (data.containsKey("address")) {
            data["address"]
        } else {
            AppPreferences.init(MainApplication.getInstance()).getActiveWallet()
        }

        // An address equal to the current wallet address is cleared
        if (toAddress.equals(AppPreferences.init(MainApplication.getInstance()).getActiveWallet(), false)) {
            toAddress = ""
        }

        // Push notification
        routeNotification(notification, toAddress!!)
    }

}
