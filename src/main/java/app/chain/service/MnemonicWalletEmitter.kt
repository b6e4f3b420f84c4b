/*
 * Derives an Ethereum key pair from a mnemonic phrase along one HD path with bitcoinj and fills a
 * W3JLWallet with the mnemonic, address and hex keys. The derivation runs inside subscribe, so it
 * repeats for every subscriber, and any failure is delivered as the Single's error instead of
 * being thrown.
 */
package app.chain.service

import com.weldazo.w3jl.entity.W3JLWallet
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.util.Calendar
import java.util.Locale
import org.bitcoinj.crypto.HDUtils
import org.bitcoinj.wallet.DeterministicKeyChain
import org.bitcoinj.wallet.DeterministicSeed
import org.web3j.crypto.Credentials

internal class MnemonicWalletEmitter(private val mnemonic: String, private val path: String) : SingleOnSubscribe<W3JLWallet> {

        override fun subscribe(emitter: SingleEmitter<W3JLWallet>) {
            try {
                val seed = DeterministicSeed(mnemonic, null, "", System.currentTimeMillis())
                val hdKeyChain = DeterministicKeyChain.builder().seed(seed).build()
                // hardened path segments are written with H instead of '
                val arrays = HDUtils.parsePath(path.uppercase(Locale.getDefault()).replace("'", "H"))
                // Passing true lets the key chain create any missing keys along the path.
                val key = hdKeyChain.getKeyByPath(arrays, true)
                // The address is computed by web3j from the derived private key.
                val c = Credentials.create(key.privateKeyAsHex)
                val wallet = W3JLWallet()
                with(wallet) {
                    mnemonic = this@MnemonicWalletEmitter.mnemonic
                    source = W3JLWallet.Source.MNEMONIC
                    address = c.address
                    privateKey = key.privateKeyAsHex
                    publicKey = key.publicKeyAsHex
                    // No password is applied here; DefaultWalletService encrypts the wallet
                    // afterwards when a password is given.
                    jsonSource = ""
                    createAt = Calendar.getInstance().timeInMillis
                }
                emitter.onSuccess(wallet)
            } catch (ex: java.lang.Exception) {
                emitter.tryOnError(ex)
            }
        }
    }
