/*
 * Holds ciphertext, IV and last-update time, and converts them to and from Base64 text of their
 * Gson JSON form, with fromBase64 reversing toBase64.
 */
package crypto.model

import android.util.Base64

import com.google.gson.Gson

class EncryptedModel(
    val data: ByteArray? = null,
    val iv: ByteArray? = null,
    val lastUpdate: Long? = null
) {
    fun toBase64(): String {
        // Gson writes byte arrays as JSON number arrays and skips null fields, so a model with all
        // defaults encodes as {}.
        val json = Gson().toJson(this)
        return Base64.encodeToString(json.toByteArray(), android.util.Base64.DEFAULT)
    }

    override fun toString(): String {
        return "EncryptedModel(data='${Base64.encodeToString(data, 0)}', iv='${Base64.encodeToString(iv, 0)}', lastUpdate=$lastUpdate)"
    }

    companion object Factory {
        fun fromBase64(src: String): EncryptedModel {
            // toBase64 encodes the JSON with UTF-8, which this decode matches; malformed Base64
            // throws IllegalArgumentException.
            val json = Base64.decode(src, 0).toString(Charsets.UTF_8)
            return Gson().fromJson(json, EncryptedModel::class.java)
        }
    }
}
