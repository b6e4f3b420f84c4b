/*
 * Holds one wallet's address, keys, mnemonic, origin and creation time, and round-trips the whole
 * object as Gson JSON wrapped in Base64 text.
 */
package com.weldazo.w3jl.entity

import android.util.Base64

import com.google.gson.Gson

import java.nio.charset.Charset

class W3JLWallet {

    var createAt: Long = 0

    var source = Source.NONE

    var address = ""

    var mnemonic = ""

    var privateKey = ""

    var publicKey = ""

    var jsonSource = ""

    override fun toString(): String {
        return "WalletService(source=$source, address='$address', mnemonic='$mnemonic', privateKey='$privateKey', publicKey='$publicKey', jsonSource='$jsonSource', createAt=$createAt)"
    }

    enum class Source {
        PRIVATE_KEY,
        MNEMONIC,
        JSON,
        NONE
    }

    fun writeToString(): String {
        val srcString = Gson().toJson(this)
        // Both directions use the platform default charset, so a string reads back only where that
        // charset matches.
        val bytes = srcString.toByteArray(Charset.defaultCharset())
        // Base64.DEFAULT wraps long output with line breaks.
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }

    companion object {

        fun readFromString(src: String): W3JLWallet {
            val bytes = Base64.decode(src, Base64.DEFAULT)
            val jsonStr = String(bytes, Charset.defaultCharset())
            // Fields absent from the JSON keep the defaults declared above.
            return Gson().fromJson(jsonStr, W3JLWallet::class.java)
        }
    }
}
