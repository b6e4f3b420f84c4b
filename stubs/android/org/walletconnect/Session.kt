// Stand-in for org.walletconnect.Session of the WalletConnect v1 library (not served): the types a
// session is described with. The session itself is impls.WCSession; it talks to the peer through
// the relay of stubs/relay (JSON-RPC payloads, not encrypted).
package org.walletconnect

import java.net.URLDecoder

interface Session {

    /** A parsed wc: URI: wc:<handshakeTopic>@<version>?bridge=<url>&key=<hex>. */
    data class Config(val handshakeTopic: String, val bridge: String, val key: String, val version: String = "1") {
        companion object {
            @JvmStatic
            fun fromWCUri(uri: String?): Config {
                require(uri != null && uri.startsWith("wc:")) { "Not a wc: URI: $uri" }
                val body = uri.removePrefix("wc:")
                val topic = body.substringBefore('@')
                val version = body.substringAfter('@').substringBefore('?')
                val params = body.substringAfter('?', "").split('&').filter { it.contains('=') }
                    .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
                val bridge = params["bridge"]
                require(topic.isNotEmpty() && bridge != null) { "Incomplete wc: URI: $uri" }
                return Config(topic, bridge, params["key"] ?: "", version)
            }
        }
    }

    data class PeerMeta(
        val url: String? = null,
        val name: String? = null,
        val description: String? = null,
        val icons: List<String>? = null
    )

    interface Callback {
        fun onStatus(status: Status)
        fun onMethodCall(call: MethodCall)
    }

    /**
     * This stub has no Connected status, which the WalletConnect v1 library reports when the
     * bridge socket opens; callbacks here see only Disconnected, Approved, Closed and Error.
     */
    sealed class Status {
        object Disconnected : Status()
        object Approved : Status()
        object Closed : Status()
        data class Error(val throwable: Throwable) : Status()
    }

    sealed class MethodCall(private val id: Long) {
        fun id() = id

        data class SessionRequest(val id: Long, val peer: PeerMeta?, val peerId: String, val chainId: Long?) : MethodCall(id)

        data class SignMessage(val id: Long, val address: String, val message: String) : MethodCall(id)

        data class SendTransaction(
            val id: Long,
            val from: String,
            val to: String?,
            val nonce: String?,
            var gasPrice: String?,
            var gasLimit: String?,
            val value: String,
            val data: String
        ) : MethodCall(id)

        data class Custom(val id: Long, val method: String, val params: List<*>?) : MethodCall(id)

        data class Response(val id: Long, val result: Any?, val error: Error? = null) : MethodCall(id)
    }

    data class Error(val code: Long, val message: String)
}
