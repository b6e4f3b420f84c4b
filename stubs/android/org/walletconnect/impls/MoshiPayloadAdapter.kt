// Stand-in for org.walletconnect.impls.MoshiPayloadAdapter of the WalletConnect v1 library (not
// served): reads a peer's JSON-RPC payload into a Session.MethodCall and writes the wallet's
// answers. Payloads travel as plain JSON through the local relay (no encryption).
package org.walletconnect.impls

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.walletconnect.Session
import org.walletconnect.Session.MethodCall

class MoshiPayloadAdapter(moshi: Moshi) {
    private val mapAdapter = moshi.adapter<Map<String, Any?>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
    )

    /**
     * Unlike the WalletConnect v1 library, which reads wc_sessionUpdate into its own SessionUpdate
     * call, this stub returns every method it does not name, wc_sessionUpdate included, as a
     * Custom call.
     */
    fun parse(payload: String): MethodCall {
        val json = mapAdapter.fromJson(payload) ?: throw IllegalArgumentException("Empty payload")
        val id = (json["id"] as Number).toLong()
        val params = json["params"] as List<*>?
        return when (val method = json["method"] as String?) {
            null -> MethodCall.Response(id, json["result"], (json["error"] as Map<*, *>?)?.let {
                Session.Error((it["code"] as Number? ?: 0).toLong(), it["message"].toString())
            })
            "wc_sessionRequest" -> {
                val request = params!![0] as Map<*, *>
                MethodCall.SessionRequest(id, peerMeta(request["peerMeta"] as Map<*, *>?),
                    request["peerId"] as String, (request["chainId"] as Number?)?.toLong())
            }
            "eth_sign" -> MethodCall.SignMessage(id, params!![0] as String, params[1] as String)
            "eth_sendTransaction" -> {
                val tx = params!![0] as Map<*, *>
                MethodCall.SendTransaction(id, tx["from"] as String, tx["to"] as String?, tx["nonce"] as String?,
                    tx["gasPrice"] as String?, (tx["gas"] ?: tx["gasLimit"]) as String?,
                    tx["value"] as String? ?: "0x0", tx["data"] as String? ?: "")
            }
            else -> MethodCall.Custom(id, method, params)
        }
    }

    fun prepare(message: Map<String, Any?>): String = mapAdapter.toJson(message)

    fun peerMetaMap(meta: Session.PeerMeta): Map<String, Any?> =
        mapOf("url" to meta.url, "name" to meta.name, "description" to meta.description, "icons" to meta.icons)

    fun peerMeta(map: Map<*, *>?): Session.PeerMeta? = map?.let {
        Session.PeerMeta(it["url"] as String?, it["name"] as String?, it["description"] as String?,
            (it["icons"] as List<*>?)?.map { icon -> icon.toString() })
    }
}
