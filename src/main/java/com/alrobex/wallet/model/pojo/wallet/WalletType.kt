package com.alrobex.wallet.model.pojo.wallet

/**
 * Values of TomoWallet.createFrom: how a wallet came into the app.
 */
object WalletType {
    const val MNEMONIC = "mnemonic"
    const val PRIVATE_KEY = "privateKey"
    const val JSON = "json"
    /** Watch-only: imported by address, no key. */
    const val ADDRESS = "address"
    const val NONE = "none"

    val defaultCreateFrom: String = NONE
}
