// Stand-in for org.walletconnect.impls.WCSession of the WalletConnect v1 library (not served): the
// wallet side of a v1 session. It subscribes to the handshake topic of the wc: URI and to its own
// client id on the relay, hands the peer's requests to the callbacks, and publishes the approval,
// answers, rejections and the closing update to the peer's id. The system property
// app.wc.bridge.url, when set, replaces the bridge of the URI (runs and tests on stubs/relay).
package org.walletconnect.impls

import org.walletconnect.Session
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet

class WCSession(
    private val config: Session.Config,
    private val payloadAdapter: MoshiPayloadAdapter,
    private val sessionStore: FileWCSessionStore,
    transportBuilder: OkHttpTransport.Builder,
    private val clientMeta: Session.PeerMeta
) : Session {
    private val callbacks = CopyOnWriteArraySet<Session.Callback>()
    private val transport = transportBuilder.build(
        System.getProperty(BRIDGE_URL_PROPERTY) ?: config.bridge, ::onStatus, ::onMessage)
    private var clientId = UUID.randomUUID().toString()
    private var peerId: String? = null
    private var peerMeta: Session.PeerMeta? = null
    private var handshakeId: Long? = null
    private var accounts: List<String>? = null
    private var chainId: Long? = null

    fun addCallback(callback: Session.Callback) {
        callbacks.add(callback)
    }

    fun removeCallback(callback: Session.Callback) {
        callbacks.remove(callback)
    }

    fun peerMeta(): Session.PeerMeta? = peerMeta

    /** Connects; a session approved before under this handshake topic is taken up again. */
    fun init() {
        val stored = sessionStore.load(config.handshakeTopic)
        transport.connect()
        if (stored != null) {
            clientId = stored["clientId"] as String
            peerId = stored["peerId"] as String?
            peerMeta = payloadAdapter.peerMeta(stored["peerMeta"] as Map<*, *>?)
            accounts = (stored["accounts"] as List<*>?)?.map { it.toString() }
            chainId = (stored["chainId"] as Number?)?.toLong()
        }
        transport.send(clientId, "sub", "")
        if (stored == null) transport.send(config.handshakeTopic, "sub", "")
        else callbacks.forEach { it.onStatus(Session.Status.Approved) }
    }

    fun approve(accounts: List<String>, chainId: Long) {
        val id = handshakeId ?: throw IllegalStateException("No session request to approve")
        this.accounts = accounts
        this.chainId = chainId
        send(mapOf("id" to id, "jsonrpc" to "2.0", "result" to mapOf(
            "approved" to true, "chainId" to chainId, "accounts" to accounts,
            "peerId" to clientId, "peerMeta" to payloadAdapter.peerMetaMap(clientMeta))))
        sessionStore.store(config.handshakeTopic, mapOf(
            "clientId" to clientId, "peerId" to peerId, "accounts" to accounts, "chainId" to chainId,
            "peerMeta" to peerMeta?.let { payloadAdapter.peerMetaMap(it) }))
        callbacks.forEach { it.onStatus(Session.Status.Approved) }
    }

    fun approveRequest(id: Long, response: Any) {
        send(mapOf("id" to id, "jsonrpc" to "2.0", "result" to response))
    }

    fun rejectRequest(id: Long, errorCode: Long, errorMsg: String) {
        send(mapOf("id" to id, "jsonrpc" to "2.0", "error" to mapOf("code" to errorCode, "message" to errorMsg)))
    }

    /** Tells the peer the session ended, forgets it and closes the connection. */
    fun kill() {
        if (peerId != null) {
            send(mapOf("id" to System.currentTimeMillis(), "jsonrpc" to "2.0", "method" to "wc_sessionUpdate",
                "params" to listOf(mapOf("approved" to false, "chainId" to null, "accounts" to null))))
        }
        sessionStore.store(config.handshakeTopic, null)
        peerId = null
        transport.close()
        callbacks.forEach { it.onStatus(Session.Status.Closed) }
    }

    private fun send(message: Map<String, Any?>) {
        val to = peerId ?: throw IllegalStateException("No peer")
        transport.send(to, "pub", payloadAdapter.prepare(message))
    }

    private fun onStatus(status: Session.Status) {
        callbacks.forEach { it.onStatus(status) }
    }

    private fun onMessage(topic: String, payload: String) {
        val call = try {
            payloadAdapter.parse(payload)
        } catch (e: Exception) {
            callbacks.forEach { it.onStatus(Session.Status.Error(e)) }
            return
        }
        if (call is Session.MethodCall.SessionRequest) {
            handshakeId = call.id()
            peerId = call.peerId
            peerMeta = call.peer
        }
        if (call is Session.MethodCall.Custom && call.method == "wc_sessionUpdate" &&
            (call.params?.firstOrNull() as Map<*, *>?)?.get("approved") == false) {
            sessionStore.store(config.handshakeTopic, null)
            peerId = null
            transport.close()
            callbacks.forEach { it.onStatus(Session.Status.Closed) }
            return
        }
        callbacks.forEach { it.onMethodCall(call) }
    }

    companion object {
        const val BRIDGE_URL_PROPERTY = "app.wc.bridge.url"
    }
}
