// Stand-in for org.walletconnect.impls.OkHttpTransport of the WalletConnect v1 library (not
// served): a WebSocket to the relay (stubs/relay) carrying {topic, type: "pub"|"sub", payload}.
package org.walletconnect.impls

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.walletconnect.Session

/**
 * Unlike the WalletConnect v1 library's transport, which reports Connected when the socket opens,
 * this listener does not override onOpen, so statusHandler hears only of closing and failure.
 */
class OkHttpTransport(
    private val client: OkHttpClient,
    moshi: Moshi,
    private val url: String,
    private val statusHandler: (Session.Status) -> Unit,
    private val messageHandler: (topic: String, payload: String) -> Unit
) : WebSocketListener() {
    private val adapter = moshi.adapter<Map<String, Any?>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
    )
    private var socket: WebSocket? = null

    class Builder(private val client: OkHttpClient, private val moshi: Moshi) {
        fun build(url: String, statusHandler: (Session.Status) -> Unit,
                  messageHandler: (topic: String, payload: String) -> Unit) =
            OkHttpTransport(client, moshi, url, statusHandler, messageHandler)
    }

    /** Messages sent before the socket opens are queued by OkHttp. */
    fun connect() {
        if (socket == null) socket = client.newWebSocket(Request.Builder().url(url).build(), this)
    }

    fun send(topic: String, type: String, payload: String) {
        socket?.send(adapter.toJson(mapOf("topic" to topic, "type" to type, "payload" to payload, "silent" to true)))
    }

    fun close() {
        socket?.close(1000, null)
        socket = null
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        val message = adapter.fromJson(text) ?: return
        if (message["type"] == "pub") messageHandler(message["topic"].toString(), message["payload"].toString())
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        statusHandler(Session.Status.Disconnected)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        statusHandler(Session.Status.Error(t))
    }
}
