/*
 * Logs an incoming typed-data signing request: first the whole message, then each entry's value,
 * name and type.
 */
package com.alrobex.wallet.ui.dAppBrowser

import app.wallet.core.util.AppLogger
import trust.core.entity.Message
import trust.core.entity.TypedData
import trust.web3.OnSignTypedMessageListener

object SignTypedDataItemLogger : OnSignTypedMessageListener {
    override fun onSignTypedMessage(message: Message<Array<TypedData>>) {

        AppLogger.log("setOnSignTypedMessageListener: $message")
        // Writes one log line per entry, so an empty array logs only the message line.
        for (data in message.value) {
            AppLogger.log("setOnSignTypedMessageListener: " + data.value + " " + data.name + " " + data.type)
        }

    }
}
