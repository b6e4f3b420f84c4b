/*
 * Encrypts strings with an AES-GCM key held in the Android key store under alias, and binds a
 * password into each ciphertext as GCM associated data. start loads the key store and creates the
 * key when the alias is missing. createRequest opens its own key store instance through loadKey
 * and feeds in the normalized password. It then encrypts and returns ciphertext, IV and timestamp
 * as an EncryptedModel. The password is not stored in that model, so decrypting needs the same
 * password again.
 */
package crypto.keystore

import android.annotation.TargetApi
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import app.rpc.JsonRpcClient
import crypto.model.Constant
import crypto.model.EncryptedModel

import java.io.IOException
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.util.Calendar

import javax.crypto.Cipher
import javax.crypto.KeyGenerator

class PasswordCipher(private val alias: String, private val password: String) : JsonRpcClient {
    private lateinit var keyStore: KeyStore

    // Truncates or right-pads the password with '0' to exactly 12 characters (used as GCM associated data).
    private fun normalizePassword(): String {
        // Example: "secret" becomes "secret000000" and an empty password becomes twelve '0's. So
        // "abc" and "abc0" give the same associated data, as do passwords that share their first
        // 12 characters.
        return when {
            password.length > 12 -> password.substring(0, 12)
            password.length < 12 -> {
                var tmp = password
                while (tmp.length < 12) tmp += "0"
                tmp
            }
            else -> password
        }
    }

    @TargetApi(23)
    @Throws(
        InvalidAlgorithmParameterException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class
    )
    /**
     * Generates an AES key for GCM with no padding and stores it in the key store under alias.
     * Nothing is returned; loadKey reads the key back by alias.
     */
    private fun createKey() {
        val keyGenerator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES,
            Constant.ANDROID_KEY_STORE
        )
        keyGenerator.init(
            KeyGenParameterSpec.Builder(
                alias, KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT
            ).setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build()
        )
        keyGenerator.generateKey()
    }

    @TargetApi(23)
    @Throws(
        IOException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        UnrecoverableKeyException::class,
        CertificateException::class
    )
    /**
     * Uses a new key store instance, not the keyStore field set by start. If the alias holds no
     * key, getKey yields null, and the non-null return type makes this throw; createRequest wraps
     * that error.
     */
    private fun loadKey(): Key = with(KeyStore.getInstance(Constant.ANDROID_KEY_STORE)) {
        load(null)
        getKey(alias, null)
    }

    override fun start() {
        keyStore = KeyStore.getInstance(Constant.ANDROID_KEY_STORE)
        keyStore.load(null)
        // Creating the key only when absent keeps one key per alias across restarts.
        if (!keyStore.containsAlias(alias)) createKey()
    }

    override fun serialize(data: EncryptedModel): StringBuilder {
        TODO("not implemented")
    }

    override fun createRequest(plainText: String): EncryptedModel {
        return try {
            val cipher = Cipher.getInstance(Constant.TRANSFORMATION)
            cipher.init(
                Cipher.ENCRYPT_MODE,
                loadKey()
            )
            // Associated data must be given after init and before doFinal. Decryption must supply
            // the same 12 bytes, or tag verification fails.
            cipher.updateAAD(normalizePassword().toByteArray())
            // Read after init, because only then has the provider chosen the random IV that
            // decryption will need.
            val iv = cipher.iv
            // The plaintext is encoded with Constant.CHARSET, while the associated data above uses
            // toByteArray's UTF-8 default.
            val charset = Charset.forName(Constant.CHARSET)
            val cipherText = cipher.doFinal(plainText.toByteArray(charset))
            EncryptedModel(cipherText, iv, Calendar.getInstance().timeInMillis)
        } catch (exception: Exception) {
            // Any failure, such as a missing key, is thrown to the caller with its cause.
            // Nothing is logged.
            throw IllegalStateException("Encryption failed", exception)
        }
    }
}
