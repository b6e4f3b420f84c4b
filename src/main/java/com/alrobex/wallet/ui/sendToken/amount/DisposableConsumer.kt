package com.alrobex.wallet.ui.sendToken.amount

import g.c.c0.b
import g.c.d0.g_2

internal object DisposableConsumer : g_2<b> {
    /**
     * The received value is ignored; nothing is stored or released here.
     */
    override fun accept(b1: b) = Unit
}
