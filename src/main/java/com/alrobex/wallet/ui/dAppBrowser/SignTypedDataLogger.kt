/*
 * Logs a typed-data signing request on a single line: each entry's name, type and value joined by
 * commas, then the message's leaf position and URL.
 */
package com.alrobex.wallet.ui.dAppBrowser

import app.wallet.core.util.AppLogger
import trust.core.entity.Message
import trust.core.entity.TypedData
import trust.web3.OnSignTypedMessageListener

object SignTypedDataLogger : OnSignTypedMessageListener {
    override fun onSignTypedMessage(message: Message<Array<TypedData>>) {
        AppLogger.log("setOnSignTypedMessageListener: " + message.value.joinToString { it.name + " " + it.type + " " + it.value } + " " + message.leafPosition + " " + message.url)

    }
}
