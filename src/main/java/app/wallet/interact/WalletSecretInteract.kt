/*
 * Keeps wallet secrets in Realm as encrypted `EncryptedWallet` records and reads them back. Each
 * record's data is Base64 that the lazily built `JsonRpcClient` encrypts (`createRequest`) and
 * decrypts (`serialize`). Records whose id starts with `prefix` hold a JSON list `[seed,
 * privateKey]` and are keyed by lower-cased address; other records hold a `TomoWallet` JSON.
 * Readers decrypt every record and then join the two kinds by address, ignoring case. All methods
 * use one `realm` field, so calls must come from the thread that created this object, except the
 * body of `getPrivateKey`, which Realm runs on its own thread.
 */
package app.wallet.interact

import app.wallet.util.AppConstants
import app.wallet.core.util.AppLogger
import app.wallet.util.AppPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alrobex.wallet.base.MainApplication
import com.alrobex.wallet.base.contract.Repository
import com.alrobex.wallet.model.pojo.wallet.EncryptedWallet
import com.alrobex.wallet.model.pojo.wallet.TomoWallet
import com.alrobex.wallet.model.pojo.wallet.WalletType
import crypto.model.EncryptedModel
import crypto.model.JsonRpcClientBuilder
import app.rpc.JsonRpcClient
import io.realm.Realm

internal class WalletSecretInteract : WalletSecretQuery {

    companion object {

        val prefix: String = "WalletSecret-"
    }

    /**
     * Opened once, when the object is built, and tied to that thread; queries outside
     * `getPrivateKey` run synchronously on it.
     */
    private val realm: Realm = Realm.getDefaultInstance()

    private val gson = Gson()

    /**
     * Built on first use and then shared by every encrypt and decrypt call in this class.
     */
    private val cipher: JsonRpcClient by lazy {
        val builder = JsonRpcClientBuilder()
        builder.setContext(MainApplication.getInstance())
        builder.setWalletName(AppConstants.INSTANCE.walletName)
        builder.build()
    }

    private val addressSource =
            AppPreferences.init(MainApplication.getInstance())

    /**
     * Lower-cases before prefixing, so "0xAB" and "0xab" both map to "WalletSecret-0xab".
     */
    private fun String.toWalletId(): String = String.format("%s%s", prefix, this.toLowerCase())

    private fun getCipherInstance(): JsonRpcClient = cipher

    override fun getAllWalletWithSecretInfo(bypassSecure: Boolean)
            : List<Pair<TomoWallet, Boolean>> {
        // Each entry is `[address, seed, privateKey]`, taken from one prefixed record.
        val identifierIndexList = ArrayList<List<String>>()
        val addressList = ArrayList<TomoWallet>()
        val result = ArrayList<Pair<TomoWallet, Boolean>>()
        realm.where(EncryptedWallet::class.java)
                .findAll()
                .forEach {
                    val request = EncryptedModel.fromBase64(it.encryptedData)
                    val data = getCipherInstance().serialize(request)
                    if (it.id.startsWith(prefix)) {
                        val identifier: MutableList<String> =
                                gson.fromJson(data.toString(), WalletDataTypeToken().type)
                        // Removing the prefix gives back the lower-cased address that
                        // `createWallet` stored; index 0 of the decrypted list is the seed and
                        // index 1 the key.
                        identifierIndexList.add(arrayListOf(it.id.replace(prefix, ""), identifier[0], identifier[1]))
                        data.clear()
                        identifier.clear()
                    } else {
                        // A non-prefixed record that does not parse as a wallet aborts the whole
                        // listing with NullPointerException.
                        val wallet = (TomoWallet.CREATOR.fromJson(data.toString(), true) ?: throw NullPointerException())
                        addressList.add(wallet)
                    }
                }
        addressList.forEach {
            // true when a 64-character private key is stored for this address
            val hasSeed = identifierIndexList.firstOrNull { obj -> obj[0].equals(it.address, true) }?.get(2)?.length == 64
            // Secrets are only copied onto the returned wallets on request; otherwise only the
            // `hasSeed` flag reveals anything. A wallet without a secret record gets empty
            // strings.
            if (bypassSecure) {
                it.privateKey = identifierIndexList.firstOrNull { obj -> obj[0].equals(it.address, true) }?.get(2) ?: ""
                it.mnemonic = identifierIndexList.firstOrNull { obj -> obj[0].equals(it.address, true) }?.get(1) ?: ""
            }
            result.add(
                    Pair(
                            it,
                            hasSeed
                    )
            )
        }
        // Only the working lists are cleared; `result` still refers to the same wallet objects.
        addressList.clear()
        identifierIndexList.clear()
        return result
    }

    override fun getPrivateKey(address: String,
                                    onComplete: Repository.Callback<StringBuilder>?) {
        try {
            // An empty address falls back to the active wallet from preferences.
            val id = (if (address.isEmpty()) addressSource.getActiveWallet() else address).toWalletId()
            // The lookup runs on Realm's background thread with its own Realm `it`, so
            // `onComplete` is called from that thread and after this method has returned.
            realm.executeTransactionAsync {
                val founded = it.where(EncryptedWallet::class.java).equalTo("id", id).findFirst() as EncryptedWallet?
                if (founded == null)
                    onComplete?.onError(NullPointerException())
                else {
                    val request = EncryptedModel.fromBase64(founded.encryptedData)
                    val data = getCipherInstance().serialize(request)
                    val pKey: MutableList<String> = gson.fromJson(data.toString(), PKeyDataTypeToken().type)
                    data.clear()
                    // The key is element 1 of the stored `[seed, privateKey]` list; a list of size
                    // one or less is reported as NullPointerException.
                    if (pKey.size > 1)
                        onComplete?.onSuccess(StringBuilder(pKey[1]))
                    else onComplete?.onError(NullPointerException())
                    pKey.clear()
                }
            }
        } catch (e: Throwable) {
            // Thrown failures are logged and reported through onComplete.
            AppLogger.error("WalletSecretInteract > getPKey: ${e.localizedMessage}")
            onComplete?.onError(e as? Exception ?: Exception(e))
        }
    }

    /**
     * All four tokens describe the same `List<String>` shape; each method uses its own token.
     */
    class PKeyDataTypeToken : TypeToken<List<String>>()

    class WalletDataTypeToken : TypeToken<List<String>>()

    class AddressDataTypeToken : TypeToken<List<String>>()

    /**
     * Checks only wallets not made from a mnemonic, and returns false as soon as one of them has a
     * secret record whose key entry is empty. A wallet with no secret record at all does not count
     * as missing: `firstOrNull` gives null and the `?: false` treats that as present. For example,
     * if a key-imported wallet's record holds `["words", ""]`, the result is false.
     */
    fun areAllPKeysPresent(): Boolean {
        val identifierIndexList = ArrayList<List<String>>()
        val addressList = ArrayList<TomoWallet>()
        realm.where(EncryptedWallet::class.java)
                .findAll()
                .forEach {
                    val request = EncryptedModel.fromBase64(it.encryptedData)
                    val data = getCipherInstance().serialize(request)
                    if (it.id.startsWith(prefix)) {
                        val identifier: MutableList<String> =
                                gson.fromJson(data.toString(), AddressDataTypeToken().type)
                        // Keeps `[address, privateKey]`, so index 1 in the check below is the key.
                        identifierIndexList.add(arrayListOf(
                                it.id.replace(prefix, ""),
                                identifier[1]
                        ))
                        data.clear()
                        identifier.clear()
                    } else {
                        val wallet = (TomoWallet.CREATOR.fromJson(data.toString(), true) ?: throw NullPointerException())
                        addressList.add(wallet)
                    }
                }
        return !addressList.mapNotNull { if (it.createFrom != WalletType.MNEMONIC) it else null }
                .any {
                    identifierIndexList.firstOrNull { identifiers -> identifiers[0].equals(it.address, true) }
                            ?.get(1)
                            ?.isEmpty() ?: false
                }
    }

    fun createWallet(address: String, seed: StringBuilder, pKey: StringBuilder) {
        try {
            // Nothing is stored when both secrets are empty; one empty value is stored as an empty
            // string.
            if (seed.isEmpty() && pKey.isEmpty()) return
            val s = address.toWalletId()
            val founded = realm.where(EncryptedWallet::class.java).equalTo("id", s).findFirst() as EncryptedWallet?
            if (founded != null) return
            realm.beginTransaction()
            val account = EncryptedWallet()
            val extractedData = arrayListOf(seed.toString(), pKey.toString())
            // The caller's buffers are emptied once their text has been copied into the list.
            seed.clear()
            pKey.clear()
            account.id = address.toWalletId()
            account.createAt = -999999L
            account.encryptedData = getCipherInstance().createRequest(gson.toJson(extractedData)).toBase64()
            extractedData.clear()
            // With the duplicate check above, this call in practice only inserts.
            realm.copyToRealmOrUpdate(account)
            realm.commitTransaction()
        } catch (e: Throwable) {
            // A failure rolls back any open transaction and is only logged; the caller gets no
            // signal.
            if (realm.isInTransaction) realm.cancelTransaction()
            AppLogger.error("WalletSecretInteract > create: ${e.localizedMessage}")
        }
    }

    /**
     * Same lookup as `getPrivateKey`, but it runs synchronously on the calling thread, so
     * `onComplete` fires before the method returns.
     */
    fun getSeed(address: String,
                onComplete: Repository.Callback<StringBuilder>?) {
        try {
            val id = (if (address.isEmpty()) addressSource.getActiveWallet() else address).toWalletId()
            val founded = realm.where(EncryptedWallet::class.java).equalTo("id", id).findFirst() as EncryptedWallet?
            if (founded == null)
                onComplete?.onError(NullPointerException())
            else {
                val request = EncryptedModel.fromBase64(founded.encryptedData)
                val data = getCipherInstance().serialize(request)
                val seed: MutableList<String> = gson.fromJson(data.toString(), SeedDataTypeToken().type)
                data.clear()
                if (seed.isNotEmpty())
                    // The seed is element 0 of the stored list; an empty list is reported as
                    // NullPointerException.
                    onComplete?.onSuccess(StringBuilder(seed[0]))
                else onComplete?.onError(NullPointerException())
                seed.clear()
            }
        } catch (e: Throwable) {
            AppLogger.error("WalletSecretInteract > getSeed: ${e.localizedMessage}")
            onComplete?.onError(e as? Exception ?: Exception(e))
        }
    }

    /**
     * Removes only the prefixed secret record; the address's `TomoWallet` record is left in place.
     */
    fun deleteWallet(address: String, onComplete: Repository.Callback<String>?) {
        try {
            realm.beginTransaction()
            val founded = realm.where(EncryptedWallet::class.java)
                    .equalTo("id", address.toWalletId())
                    .findAll()
            // The transaction is committed when something was deleted and cancelled otherwise, so
            // none stays open on either path.
            if (founded.isNotEmpty()) {
                founded.deleteAllFromRealm()
                realm.commitTransaction()
                onComplete?.onSuccess(address)
            } else {
                realm.cancelTransaction()
                onComplete?.onError(Exception("Cannot find Account with address $address"))
            }
        } catch (e: Throwable) {
            // Thrown failures are logged without calling `onComplete`.
            if (realm.isInTransaction) realm.cancelTransaction()
            AppLogger.error("WalletSecretInteract > delete: ${e.localizedMessage}")
        }
    }

    class SeedDataTypeToken : TypeToken<List<String>>()
}
