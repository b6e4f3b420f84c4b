// Stand-in for org.walletconnect.impls.FileWCSessionStore of the WalletConnect v1 library (not
// served): the approved sessions, one JSON object per handshake topic, in one file.
package org.walletconnect.impls

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.File

class FileWCSessionStore(private val file: File, moshi: Moshi) {
    private val adapter = moshi.adapter<Map<String, Map<String, Any?>>>(
        Types.newParameterizedType(Map::class.java, String::class.java,
            Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
    )

    @Synchronized
    fun load(topic: String): Map<String, Any?>? = read()[topic]

    @Synchronized
    fun store(topic: String, state: Map<String, Any?>?) {
        val all = read().toMutableMap()
        if (state == null) all.remove(topic) else all[topic] = state
        file.writeText(adapter.toJson(all))
    }

    private fun read(): Map<String, Map<String, Any?>> =
        file.takeIf { it.exists() }?.readText()?.takeIf { it.isNotBlank() }?.let { adapter.fromJson(it) } ?: emptyMap()
}
