/*
 * Sets up and runs fingerprint authentication bound to an AES key in the Android Keystore, and
 * reports setup problems and outcomes through a FingerprintCallback. The constructor checks the
 * device in a fixed order; only when every check passes does it generate the key and mark the
 * helper as initialized. authenticate then builds a cipher from that key, wraps it in a crypto
 * object and hands it to the nested FingerprintAuthCallback. That callback starts the scan,
 * forwards each system result and keeps the cancellation signal that cancelAuthentication uses.
 * With a null callback, reports are not delivered.
 */
package com.alrobex.wallet.ui.securityAccess.pinCode

import android.Manifest
import android.annotation.TargetApi
import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import androidx.core.content.ContextCompat
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import app.wallet.core.util.AppLogger
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.security.cert.CertificateException

class FingerprintHelper(private val context: Context, private val callback: FingerprintCallback?) {
    /**
     * This string serves both as the provider name and as the alias of the generated key, so
     * createKey and initCipher must agree on it.
     */
    private val keyStoreProvider = "AndroidKeyStore"
    private val fingerprintManager = FingerprintManagerCompat.from(context)
    /**
     * Created afresh on each authenticate call. Because the key requires user authentication, the
     * cipher only becomes usable for encryption after the user authenticates.
     */
    private var cipher: Cipher? = null
    private var keyStore: KeyStore? = null
    private val authCallback: FingerprintAuthCallback =
        FingerprintAuthCallback(context, callback)

    /**
     * Stays false unless every check in init passed and createKey returned; authenticate does
     * nothing while it is false.
     */
    private var initialized: Boolean = false
    val isInitialized:Boolean get() = initialized

    /**
     * The checks run in order and only the first failing one is reported; for example, a device
     * with no enrolled fingerprints and no secure lock gets only onNoFingerprintEnrolled. These
     * callbacks fire during construction, so the callback must be ready to handle them before this
     * object is assigned anywhere.
     */
    init {
        val keyguardManager =
            context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        if (!fingerprintManager.isHardwareDetected) {
            this.callback?.onHardwareUnavailable()
            initialized = false
        } else if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.USE_FINGERPRINT
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            this.callback?.onPermissionMissing()
            initialized = false
        } else if (!fingerprintManager.hasEnrolledFingerprints()) {
            this.callback?.onNoFingerprintEnrolled()
            initialized = false
        } else if (!keyguardManager.isKeyguardSecure) {
            this.callback?.onNoSecureLock()
            initialized = false
        } else {
            createKey()
            initialized = true
        }
    }

    /**
     * Returns false when the key has been permanently invalidated, for example after the secure
     * lock screen is disabled, so authenticate stops without starting a scan. Every other failure
     * is rethrown as a RuntimeException, which authenticate catches and logs.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun initCipher(): Boolean {
        try {
            cipher = Cipher.getInstance(
                KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7
            )
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to get Cipher", e)
        } catch (e: NoSuchPaddingException) {
            throw RuntimeException("Failed to get Cipher", e)
        }
        try {
            // Loading with null initialises the AndroidKeyStore instance before the key lookup by
            // alias.
            keyStore?.load(null)
            val key = keyStore?.getKey(
                keyStoreProvider,
                null
            ) as SecretKey
            cipher?.init(Cipher.ENCRYPT_MODE, key)
            return true
        } catch (e: KeyPermanentlyInvalidatedException) {
            return false
        } catch (e: KeyStoreException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: CertificateException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: UnrecoverableKeyException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: IOException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: InvalidKeyException) {
            throw RuntimeException("Failed to init Cipher", e)
        }

    }

    /**
     * Creates a symmetric key in the Android Key Store which can only be used after the user has
     * authenticated with fingerprint.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun createKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val keyGenerator: KeyGenerator
        try {
            keyGenerator = KeyGenerator
                .getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to get KeyGenerator instance", e)
        } catch (e: NoSuchProviderException) {
            throw RuntimeException("Failed to get KeyGenerator instance", e)
        }

        try {
            keyStore?.load(null)
            keyGenerator.init(
                // Require the user to authenticate with a fingerprint to authorize every use
                // of the key
                KeyGenParameterSpec.Builder(
                    keyStoreProvider,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                        KeyProperties.ENCRYPTION_PADDING_PKCS7
                    )
                    .build()
            )
            // Generating under an existing alias replaces the stored key, so every helper that
            // passes the checks works with a newly generated key.
            keyGenerator.generateKey()
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidAlgorithmParameterException) {
            throw RuntimeException(e)
        } catch (e: CertificateException) {
            throw RuntimeException(e)
        } catch (e: IOException) {
            throw RuntimeException(e)
        }

    }

    /**
     * Does nothing when setup failed or the key is invalidated. Any exception from cipher setup or
     * from starting the scan is logged rather than thrown, so in those cases the caller gets no
     * callback at all.
     */
    fun authenticate() {
        try {
            if (!isInitialized) {
                return
            }
            if (!initCipher()) return
            val cryptoObject = FingerprintManagerCompat.CryptoObject(cipher!!)
            authCallback.startAuthentication(fingerprintManager, cryptoObject)
        } catch (e: Exception) {
            AppLogger.error(e)
        }

    }

    /**
     * Cancels a running scan; with no scan running this does nothing.
     */
    fun cancelAuthentication() {
        try {
            authCallback.stopAuthentication()
        } catch (e: Exception) {
            AppLogger.error(e)
        }

    }

    /**
     * Bridges the system fingerprint callbacks to FingerprintCallback, logging each event first,
     * and owns the cancellation signal for the current scan.
     */
    class FingerprintAuthCallback(
        private val context: Context,
        private val callback: FingerprintCallback?
    ) : FingerprintManagerCompat.AuthenticationCallback() {
        private var cancellationSignal: CancellationSignal? = null

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
            super.onAuthenticationError(errorCode, errString)
            AppLogger.debug("onAuthenticationError $errString $errorCode")
            callback?.onError(errString, errorCode)
        }

        /**
         * Called when a finger is read but not recognised; the scan keeps running, unlike
         * onAuthenticationError, which ends it.
         */
        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            AppLogger.debug("onAuthenticationFailed")
            callback?.onAuthFailed()
        }

        override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
            super.onAuthenticationHelp(helpMsgId, helpString)
            AppLogger.debug("onAuthenticationHelp $helpString")
            callback?.onHelp(helpString)
        }

        override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
            super.onAuthenticationSucceeded(result)
            AppLogger.debug("onAuthenticationSucceeded $result")
            callback?.onAuthenticated()
        }

        fun startAuthentication(
            fingerprintManager: FingerprintManagerCompat,
            cryptoObject: FingerprintManagerCompat.CryptoObject
        ) {
            try {
                // A new signal is made for each start, so stopAuthentication cancels the most
                // recent scan.
                cancellationSignal = CancellationSignal()
                // Permission is checked again here because it can be revoked after the helper was
                // built; without it the method returns with no callback.
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.USE_FINGERPRINT
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }
                fingerprintManager.authenticate(
                    cryptoObject, 0 /* flags */, cancellationSignal, this, null)
            } catch (e: Exception) {
                AppLogger.error(e)
            }

        }

        fun stopAuthentication() {
            try {
                // Setting the signal to null after cancelling makes repeated stop calls no-ops.
                if (cancellationSignal != null) {
                    cancellationSignal!!.cancel()
                    cancellationSignal = null
                }
            } catch (e: Exception) {
                AppLogger.error(e)
            }

        }
    }

    /**
     * The first four methods are called only from the constructor's checks; the rest relay the
     * results of a scan started by authenticate.
     */
    interface FingerprintCallback {

        fun onHardwareUnavailable()

        fun onPermissionMissing()

        fun onNoFingerprintEnrolled()

        fun onNoSecureLock()

        fun onAuthenticated()

        fun onError(errorMsg: CharSequence?, errorCode: Int)

        fun onHelp(helpString: CharSequence?)

        fun onAuthFailed()
    }
}
