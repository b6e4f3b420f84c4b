/*
 * Builds Ethereum wallets from a raw private key or a mnemonic, optionally encrypting the key into
 * a scrypt JSON keystore, and produces personal-sign and EIP-712 signatures with web3j. Wallet
 * creation is lazy: each method returns a Single that does its work on subscription, and the
 * mnemonic route derives the key through MnemonicWalletEmitter and then flatMaps into
 * encryptWallet. The signing methods run synchronously, check the key and then the message, and
 * throw on bad input. The shared state is the fixed scrypt settings and one Jackson mapper.
 */
package app.chain.service

import app.eth.util.HexUtils
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.weldazo.w3jl.entity.W3JLWallet
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.nio.charset.Charset
import java.security.SecureRandom
import java.util.Calendar
import java.util.Locale
import org.web3j.crypto.Credentials
import org.web3j.crypto.MnemonicUtils
import org.web3j.crypto.Sign
import org.web3j.crypto.StructuredDataEncoder
import org.web3j.crypto.Wallet
import org.web3j.crypto.WalletUtils
import org.web3j.utils.Numeric

class DefaultWalletService : MessageSigner {

    // scrypt parameters used when writing the keystore file
    private val scryptN: Int = 8192
    private val scryptP: Int = 1
    /**
     * Serialises the web3j keystore object into the JSON string stored in the wallet's jsonSource.
     */
    private val objectMapper = jacksonObjectMapper()

    private fun createHDWalletFromMnemonic(mnemonic: String, path: String): Single<W3JLWallet> =
        Single.create(MnemonicWalletEmitter(mnemonic, path))

    /**
     * A null password leaves the wallet unencrypted with an empty jsonSource. Otherwise the
     * private key is rebuilt into a key pair and encrypted with the scrypt settings above. There
     * is no local try/catch, so a failure here reaches the subscriber as an error through
     * Single.create.
     */
    private fun encryptWallet(wallet: W3JLWallet, password: String?): Single<W3JLWallet> {
        return Single.create(SingleOnSubscribe<W3JLWallet> { emitter: SingleEmitter<W3JLWallet> ->
            if (password == null) {
                wallet.jsonSource = ""
                emitter.onSuccess(wallet)
            } else {
                val credentials = Credentials.create(wallet.privateKey)
                val tmpWallet = Wallet.create(password, credentials.ecKeyPair, scryptN, scryptP)
                wallet.jsonSource = objectMapper.writeValueAsString(tmpWallet)
                emitter.onSuccess(wallet)
            }
        })
    }

    override fun getMnemonicWords(): List<String> {
        return MnemonicUtils.getWords()
    }

    /**
     * Sixteen random bytes are 128 bits of entropy, which BIP-39 encodes as a 12-word phrase.
     */
    override fun generateMnemonic(): String {
        val initialEntropy = ByteArray(16)
        SecureRandom().nextBytes(initialEntropy)
        return MnemonicUtils.generateMnemonic(initialEntropy)
    }

    /**
     * The message is parsed as hex, so "0x1234" signs the two bytes 0x12 0x34 under the Ethereum
     * signed-message prefix. The returned address keeps the casing Credentials gives, while the
     * other signing methods lowercase it. The result is (address, original message, signature).
     */
    override fun signMessage(privateKey: String?, message: String?): Triple<String, String, String> {
        if (privateKey == null) {
            throw Exception("Null Private Key!")
        }
        // The key is checked before the message, so a bad key is reported even when the message is
        // also empty.
        if (!WalletUtils.isValidPrivateKey(privateKey)) {
            throw Exception("Invalid Private Key!")
        }
        if (message == null || message.isEmpty()) {
            throw Exception("Null or empty message!")
        }
        val credentials: Credentials = Credentials.create(privateKey)
        val address = credentials.address
        val signature: Sign.SignatureData = Sign.signPrefixedMessage(
            Numeric.hexStringToByteArray(message),
            credentials.ecKeyPair
        )
        // Joins r with its 0x prefix, s without one, and v in hex. Two 32-byte values give 0x plus
        // 128 hex digits, and if v converts to 27 the tail is 1b. Integer.toHexString does not
        // pad, so a v below 16 would add only one digit.
        val sig = Numeric.toHexString(signature.r) + Numeric.cleanHexPrefix(
            Numeric.toHexString(
                signature.s
            )
        ) + Integer.toHexString(
            HexUtils.INSTANCE.bytesToInt(
                signature.v
            )
        )
        return Triple(address, message, sig)
    }

    /**
     * The message must be EIP-712 typed-data JSON. StructuredDataEncoder parses it and computes
     * the digest, so malformed JSON throws from here.
     */
    override fun signStructuredMessage(
        privateKey: String?,
        message: String?
    ): Triple<String, String, String> {
        if (privateKey == null) {
            throw Exception("Null Private Key!")
        }
        if (!WalletUtils.isValidPrivateKey(privateKey)) {
            throw Exception("Invalid Private Key!")
        }
        if (message == null || message.isEmpty()) {
            throw Exception("Null or empty message!")
        }
        val credentials: Credentials = Credentials.create(privateKey)
        val address = credentials.address.lowercase(Locale.getDefault())
        // The EIP-712 hash is signed as it is, without the signed-message prefix.
        val signature: Sign.SignatureData = Sign.signMessage(
            StructuredDataEncoder(message).hashStructuredData(),
            credentials.ecKeyPair,
            false
        )
        val sig = Numeric.toHexString(signature.r) + Numeric.cleanHexPrefix(
            Numeric.toHexString(
                signature.s
            )
        ) + Integer.toHexString(
            HexUtils.INSTANCE.bytesToInt(
                signature.v
            )
        )
        return Triple(address, message, sig)
    }

    /**
     * The work runs once per subscription, so each subscriber gets a new wallet object and
     * timestamp. An invalid key ends with an error and no wallet. Any exception from key parsing
     * or encryption is caught and passed to tryOnError, which drops it if the subscriber has
     * already been disposed.
     */
    override fun createWalletFromPrivateKey(privateKey: String, password: String?):
            Single<W3JLWallet> {

        return Single.create(SingleOnSubscribe<W3JLWallet> { emitter: SingleEmitter<W3JLWallet> ->
            try {
                val wallet = W3JLWallet()
                if (!WalletUtils.isValidPrivateKey(privateKey)) {
                    emitter.tryOnError(Exception("Invalid private key"))
                    return@SingleOnSubscribe
                }
                wallet.source = W3JLWallet.Source.PRIVATE_KEY
                val c: Credentials = Credentials.create(privateKey)
                // This follows the same keystore rule as encryptWallet: encrypted JSON with a
                // password, and an empty string without one.
                wallet.jsonSource = if (password != null) {
                    val tmpWallet = Wallet.create(
                        password, c.ecKeyPair, scryptN, scryptP
                    )
                    objectMapper.writeValueAsString(tmpWallet)
                } else {
                    ""
                }
                wallet.address = c.address
                wallet.privateKey = privateKey
                wallet.createAt = Calendar.getInstance().timeInMillis
                emitter.onSuccess(wallet)
            } catch (ex: Exception) {
                emitter.tryOnError(ex)
            }
        })
    }

    @Throws(Exception::class)
    override fun createWalletFromMnemonic(mnemonics: String, password: String?):
            Single<W3JLWallet> {

        // Derives the key at this fixed path and then encrypts it. If derivation fails, the error
        // passes straight through and encryptWallet never runs.
        return createHDWalletFromMnemonic(mnemonics, "M/44H/889H/0H/0/0")
            .flatMap { wallet -> encryptWallet(wallet, password) }
    }

    /**
     * Unlike signHexMessage, this takes the message as text and encodes it with the platform
     * default charset, so non-ASCII input signs different bytes on platforms with different
     * defaults.
     */
    @Throws(Exception::class)
    override fun signMessageBytes(privateKey: String?, message: String?):
            Triple<String, String, String> {

        if (privateKey == null) {
            throw Exception("Null Private Key!")
        }
        if (!WalletUtils.isValidPrivateKey(privateKey)) {
            throw Exception("Invalid Private Key!")
        }
        if (message == null || message.isEmpty()) {
            throw Exception("Null or empty message!")
        }
        val credentials: Credentials = Credentials.create(privateKey)
        val address = credentials.address.lowercase(Locale.getDefault())
        val signature: Sign.SignatureData = Sign.signPrefixedMessage(
            message.toByteArray(Charset.defaultCharset()),
            credentials.ecKeyPair
        )
        val sig = Numeric.toHexString(signature.r) + Numeric.cleanHexPrefix(
            Numeric.toHexString(
                signature.s
            )
        ) + Integer.toHexString(
            HexUtils.INSTANCE.bytesToInt(
                signature.v
            )
        )
        return Triple(address, message, sig)
    }

    /**
     * Identical to signMessage except that the returned address is lowercased.
     */
    @Throws(Exception::class)
    override fun signHexMessage(privateKey: String?, message: String?): Triple<String, String, String> {
        if (privateKey == null) {
            throw Exception("Null Private Key!")
        }
        if (!WalletUtils.isValidPrivateKey(privateKey)) {
            throw Exception("Invalid Private Key!")
        }
        if (message == null || message.isEmpty()) {
            throw Exception("Null or empty message!")
        }
        val credentials: Credentials = Credentials.create(privateKey)
        val address = credentials.address.lowercase(Locale.getDefault())
        val signature: Sign.SignatureData = Sign.signPrefixedMessage(
            Numeric.hexStringToByteArray(message),
            credentials.ecKeyPair
        )
        val sig = Numeric.toHexString(signature.r) + Numeric.cleanHexPrefix(
            Numeric.toHexString(
                signature.s
            )
        ) + Integer.toHexString(
            HexUtils.INSTANCE.bytesToInt(
                signature.v
            )
        )
        return Triple(address, message, sig)
    }

}
