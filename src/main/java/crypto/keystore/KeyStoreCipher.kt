/*
 * Encrypts strings with an AES-GCM key kept in the Android key store under the given alias, and
 * turns such ciphertext back into text. start must run first: it loads the key store into the
 * shared keyStore field and creates the key if the alias is absent. Both createRequest and
 * serialize then fetch the key through loadKey from that field. createRequest packs the
 * ciphertext, the cipher-chosen IV and a timestamp into an EncryptedModel. serialize takes such a
 * model and returns the decrypted text, or an empty builder on any failure.
 */
package crypto.keystore

import android.annotation.TargetApi
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Log

import app.rpc.JsonRpcClient
import crypto.model.Constant
import crypto.model.EncryptedModel

import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.util.Calendar

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

class KeyStoreCipher(private val alias: String) : JsonRpcClient {
    /**
     * Set only by start; reading it earlier throws an uninitialized-property error, which the
     * callers' catch blocks then receive.
     */
    private lateinit var keyStore: KeyStore

    @TargetApi(23)
    @Throws(
        InvalidAlgorithmParameterException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class
    )
    /**
     * Creates an AES key inside the key store under alias, limited to GCM with no padding; start
     * ignores the returned key and later code reads it back by alias.
     */
    private fun generateKey(): SecretKey {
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
        return keyGenerator.generateKey()
    }

    @TargetApi(23)
    private fun loadKey(): SecretKey {
        // A missing alias makes getEntry return null, and the cast to a non-null entry type then
        // throws, as it does for a non-secret entry.
        return (keyStore.getEntry(alias, null) as KeyStore.SecretKeyEntry).secretKey
    }

    override fun start() {
        keyStore = KeyStore.getInstance(Constant.ANDROID_KEY_STORE)
        keyStore.load(null)
        // Creating the key only when it is absent keeps the same key across restarts, so earlier
        // ciphertext stays decryptable.
        if (!keyStore.containsAlias(alias)) generateKey()
    }

    override fun serialize(data: EncryptedModel): StringBuilder {
        return try {
            val cipher = Cipher.getInstance(Constant.TRANSFORMATION)
            val key: SecretKey = loadKey()

            // 128 is the GCM tag length in bits; the IV must be the one stored by createRequest,
            // or doFinal fails tag verification and the catch returns an empty builder.
            val spec = GCMParameterSpec(128, data.iv)
            cipher.init(Cipher.DECRYPT_MODE, key, spec)
            // A fresh decoder reports malformed UTF-8 instead of replacing it, so bad bytes also
            // end in the catch.
            val charset = Charset.forName("UTF-8").newDecoder()
            val byRef = ByteBuffer.wrap(cipher.doFinal(data.data))
            val decrypt = charset.decode(byRef)
            byRef.clear()
            StringBuilder(decrypt)
        } catch (exception: Exception) {
            Log.e("HABAK", "decrypt: ", exception)
            StringBuilder()
        }
    }

    override fun createRequest(plainText: String): EncryptedModel {
        return try {
            val cipher = Cipher.getInstance(Constant.TRANSFORMATION)
            val key: SecretKey = loadKey()
            // No IV is passed, so the provider generates a random one for this call; it must be
            // read back and stored for decryption.
            cipher.init(Cipher.ENCRYPT_MODE, key)

            val iv = cipher.iv
            // Kotlin's toByteArray defaults to UTF-8, which matches the decoder in serialize.
            val cipherText = cipher.doFinal(plainText.toByteArray())
            EncryptedModel(cipherText, iv, Calendar.getInstance().timeInMillis)
        } catch (exception: Exception) {
            Log.e("HABAK", "decrypt: ", exception)
            // On failure this throws, as PasswordCipher does, so that no empty record is stored.
            throw IllegalStateException("Encryption failed", exception)
        }
    }
}
