/*
 * Encrypts strings through an EncryptionManager built on a private SharedPreferences file named by
 * alias. It wraps the manager's string result in an EncryptedModel. start must run before
 * createRequest, because it builds the manager that createRequest uses. The ErrorHandler passed to
 * the manager declines every recovery request.
 */
package crypto.legacy

import android.content.Context

import com.weldazo.habakkeystore.cryptography.oldVersion.encryptManager.EncryptionManager
import com.weldazo.habakkeystore.cryptography.oldVersion.encryptManager.KeyStoreRecoveryNotifier

import app.rpc.JsonRpcClient
import crypto.model.EncryptedModel

import java.security.KeyStore
import java.util.Calendar

class LegacyCipher(
    private val alias: String,
    private val context: Context
) : JsonRpcClient {
    /**
     * Assigned in start; createRequest before start throws an uninitialized-property error.
     */
    private lateinit var encryptionManager: EncryptionManager

    // Never requests key store recovery.
    class ErrorHandler : KeyStoreRecoveryNotifier {
        override fun onRecoveryRequired(e: Exception, keyStore: KeyStore, keyAliases: List<String>) = false
    }

    override fun serialize(data: EncryptedModel): StringBuilder {
        return StringBuilder()
    }

    override fun start() {
        // Each alias gets its own private preferences file, so managers for different aliases keep
        // separate state.
        val sharedPreferences = context.getSharedPreferences(alias, Context.MODE_PRIVATE)
        val pass = "LEGACY_PASSWORD_PLACEHOLDER".toByteArray()
        encryptionManager = com.weldazo.habakkeystore.cryptography.oldVersion.encryptManager.EncryptionManager(
            context, sharedPreferences, "pr", pass, ErrorHandler()
        )
    }

    override fun createRequest(plainText: String): EncryptedModel {
        return EncryptedModel(
            encryptionManager.encrypt(plainText)!!.toByteArray(),
            byteArrayOf(0),
            Calendar.getInstance().timeInMillis
        )
    }
}
