package com.alrobex.wallet.ui.dAppBrowser

import app.wallet.core.util.AppLogger
import trust.core.entity.Message
import trust.core.entity.TypedData
import trust.web3.l_2

object SignTypedDataLogger : l_2 {
    override fun a(message: Message<Array<TypedData>>) {
        AppLogger.log("setOnSignTypedMessageListener: " + message.a + " " + message.c + " " + message.b)

    }
}
