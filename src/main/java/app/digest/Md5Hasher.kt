package app.digest

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class Md5Hasher constructor() {
    private val salt =
        "SALT_PLACEHOLDER"

    fun hash(password: String?): String {
        // A null password skips hashing and yields an empty string.
        if (password == null) {
            return ""
        }

        // The salt is appended after the password, so equal passwords always give equal digests.
        val passwordWithSalt = password+salt
        var hashPassword: String = ""

        try {
            val md = MessageDigest.getInstance("MD5")
            val bytes = passwordWithSalt.toByteArray()
            md.update(bytes, 0, bytes.size)
            // Signum 1 reads the digest bytes as a non-negative number, which is then written in
            // lowercase hex.
            hashPassword = BigInteger(1, md.digest()).toString(16)
        } catch (e: NoSuchAlgorithmException) {
            // If MD5 is unavailable, the result stays an empty string.
            e.printStackTrace()
        }

        return hashPassword
    }

    fun matches(password: String?, sample: String):Boolean {
        // The hash is recomputed and compared as exact text.
        return hash(password).equals(sample)
    }
}
