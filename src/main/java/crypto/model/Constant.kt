package crypto.model

/**
 * Names the ciphers share: the device key store, the AES-GCM transformation and the text charset.
 */
object Constant {
    const val ANDROID_KEY_STORE = "AndroidKeyStore"
    const val TRANSFORMATION = "AES/GCM/NoPadding"
    const val CHARSET = "UTF-8"
}
