/*
 * Keeps wallets as Realm EncryptedWallet rows: a TomoWallet's JSON goes through the cipher's
 * createRequest and is stored as base64 in encryptedData, and reads reverse this with fromBase64,
 * serialize and TomoWallet.CREATOR.fromJson. Rows whose id begins with WalletSecretInteract.prefix
 * are left out of the wallet queries, and mnemonics and private keys are handed to keyStore
 * instead. The active wallet's address lives in prefs, and getActiveWallet rewrites it whenever it
 * falls back to another row. One Realm instance opened at construction serves every method until
 * close() is called.
 */
package app.wallet.interact

import com.weldazo.w3jl.entity.W3JLWallet
import com.alrobex.wallet.base.MainApplication
import com.alrobex.wallet.base.contract.Repository
import com.alrobex.wallet.custom.exception.WalletAlreadyExistedException
import com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration
import com.alrobex.wallet.model.pojo.wallet.EncryptedWallet
import com.alrobex.wallet.model.pojo.wallet.TomoWallet
import com.alrobex.wallet.model.pojo.wallet.WalletType
import app.config.store.RealAppConfigRepository
import app.eth.util.KeyValidator
import app.rpc.JsonRpcClient
import app.wallet.util.AppConstants
import app.wallet.core.util.AppLogger
import app.wallet.util.AppPreferences
import crypto.model.EncryptedModel
import crypto.model.JsonRpcClientBuilder
import io.realm.Case
import io.realm.Realm
import java.util.Calendar
import java.util.Locale

/**
 * The optional password is used only to build the cipher, so it has to match the one used when the
 * stored rows were written, or decoding them fails.
 */
class WalletInteract constructor(password: String? = null) : WalletService {

    /**
     * Opened once and shared by all methods; a Realm instance stays tied to the thread that opened
     * it.
     */
    private val realm = Realm.getDefaultInstance()
    private val application = MainApplication.getInstance()
    private val cipher: JsonRpcClient = JsonRpcClientBuilder().run {
        setContext(application)
        setPassword(password)
        setWalletName(AppConstants.INSTANCE.walletName)
        build()
    }

    private val prefs: AppPreferences = AppPreferences.init(MainApplication.getInstance())

    /**
     * Assigned in the init block below, which runs after the property initializers above it.
     */
    private val keyStore: WalletSecretInteract
    /**
     * Prefers the saved address and asks getActiveWallet(true) only when none is saved; that call
     * also stores the id it picks. Any failure, including an empty store, is logged and yields an
     * empty string.
     */
    override fun getSelectedWalletAddress(): String {
        return try {
            var active = prefs.getActiveWallet()
            if (active.isNullOrEmpty()) {
                // A null wallet is turned into an exception so that the catch below handles it
                // like every other failure.
                active = getActiveWallet(true)?.address ?: throw NullPointerException()
            }
            active
        } catch (ex: Throwable) {
            AppLogger.error("WalletInteract > getWalletAddress: ${ex.localizedMessage}")
            ""
        }

    }

    init {
        keyStore = WalletSecretInteract()
    }

    /**
     * Decodes every row that is not a secret row; rows that fromJson returns as null are skipped,
     * while cipher errors are not caught here.
     */
    override fun getAllWallets(withPrivateKey: Boolean): List<TomoWallet> {

        val wallets = arrayListOf<TomoWallet>()
        realm.where(EncryptedWallet::class.java).apply {
            not()
            beginsWith("id", WalletSecretInteract.prefix)
        }.findAll().forEach {
            it?.let {
                val data = cipher.serialize(EncryptedModel.fromBase64(it.encryptedData))
                val wallet =
                    TomoWallet.CREATOR.fromJson(data.toString(), withPrivateKey)
                wallet?.let { it1 -> wallets.add(it1) }
                // Empties the decoded buffer once it has been parsed, so the decoded text is not
                // kept in it.
                data.clear()
            }
        }

        return wallets
    }

    /**
     * Returns null when the table is empty or anything throws. An invalid or missing saved address
     * selects the first wallet row; otherwise the saved id is looked up and the first row is used
     * as a fallback. In both cases the chosen id is written back to prefs.
     */
    override fun getActiveWallet(withPrivateKey: Boolean): TomoWallet? {
        var wallet: TomoWallet? = null
        val active = prefs.getActiveWallet()
        val realmConfig: RealAppConfigRepository = RealAppConfigRepository(null)
        // Read outside the try, so errors here reach the caller; a null config only fails later,
        // if a wallet with migrateStatus 0 is found.
        val config: AppConfiguration? = realmConfig.readSingle(null, null)
        try {
            // This count includes prefixed secret rows, so a store holding only those gets past
            // this check and then returns null because no wallet row matches.
            val totalWallets = realm.where(EncryptedWallet::class.java).count().toInt()
            if (totalWallets == 0) {
                return wallet
            }
            if (active.isNullOrEmpty() || !KeyValidator.INSTANCE.isValidAddress(active)) {

                realm.where(EncryptedWallet::class.java).apply {
                    not()
                    beginsWith("id", WalletSecretInteract.prefix)
                }.findFirst()?.let {

                    val data = cipher.serialize(EncryptedModel.fromBase64(it.encryptedData))
                    prefs.setActiveWallet(it.id)
                    wallet =
                        TomoWallet.CREATOR.fromJson(data.toString(), withPrivateKey)
                    wallet?.let {
                        // A wallet with migrateStatus 0 becomes 1, and it takes backupStatus 1 or
                        // 0 from the config's backup flag. If the config is missing, the thrown
                        // exception makes the whole call return null.
                        if (it.migrateStatus == 0) {
                            it.migrateStatus = 1
                            val isWalletBack: Boolean = config?.isWalletBackup ?: throw NullPointerException()
                            it.backupStatus = if (isWalletBack) 1 else 0

                        }
                    }
                    data.clear()
                }
            } else {

                // Falls back to the first stored wallet when the saved one is not found
                (realm.where(EncryptedWallet::class.java).apply {
                    // An exact match, unlike the case-insensitive match in findWalletById.
                    equalTo("id", active)
                    not()
                    beginsWith("id", WalletSecretInteract.prefix)
                }.findFirst() ?: realm.where(EncryptedWallet::class.java).apply {
                    not()
                    beginsWith("id", WalletSecretInteract.prefix)
                }.findFirst())?.let {
                    val data = cipher.serialize(EncryptedModel.fromBase64(it.encryptedData))
                    prefs.setActiveWallet(it.id)
                    wallet =
                        TomoWallet.CREATOR.fromJson(data.toString(), withPrivateKey)
                    if(wallet?.migrateStatus == 0) {
                        wallet!!.migrateStatus = 1
                        val isWalletBack: Boolean = config?.isWalletBackup ?: throw NullPointerException()
                        wallet!!.backupStatus = if (isWalletBack) 1 else 0

                    }
                    data.clear()
                }
            }

        } catch (ex: Throwable) {
            return null
        }

        return wallet
    }

    /**
     * Both arguments are ignored; this returns the active wallet without its private key.
     */
    override fun readSingle(format: String?, limit: Long?): TomoWallet? {
        return getActiveWallet(false)
    }

    /**
     * Adds an address-only wallet, with empty mnemonic and key buffers handed to keyStore. The
     * duplicate check happens later in create, after keyStore has already been called.
     */
    override fun importWallet(address: String, name: String, callback: Repository.Callback<TomoWallet>?) {
        MainApplication.addressRegistry().register(address)
        val wallet = TomoWallet().apply {
            this.address = address
            this.createFrom = WalletType.ADDRESS
            this.migrateStatus = 2
            this.createAt = Calendar.getInstance().timeInMillis
            this.walletName = name
        }

        keyStore.createWallet(address, StringBuilder(""), StringBuilder(""))

        create(wallet, callback)
    }

    /**
     * A failure to register the address is ignored, but keyStore is always written to. When save
     * is false, the caller gets the unsaved TomoWallet through onSuccess.
     */
    override fun importWalletFromSource(wallet: W3JLWallet, name: String, backedUp: Boolean,save: Boolean, callback: Repository.Callback<TomoWallet>?) {
        try {
            MainApplication.addressRegistry().register(wallet.address)
        } catch (ignore: Throwable) {

        }
        keyStore.createWallet(wallet.address, StringBuilder(wallet.mnemonic), StringBuilder(wallet.privateKey))
        val tomoWallet = TomoWallet().apply {
            this.migrateStatus = 2
            this.address = wallet.address
            this.walletName = name
            this.backupStatus = if(backedUp) 1 else  0
        }

        // Maps each source to the WalletType of the same name.
        when (wallet.source) {
            W3JLWallet.Source.JSON -> {
                tomoWallet.createFrom = WalletType.JSON
            }
            W3JLWallet.Source.MNEMONIC -> {
                tomoWallet.createFrom = WalletType.MNEMONIC
            }
            W3JLWallet.Source.PRIVATE_KEY -> {
                tomoWallet.createFrom = WalletType.PRIVATE_KEY
            }
            W3JLWallet.Source.NONE -> {
                tomoWallet.createFrom = WalletType.NONE
            }
        }

        tomoWallet.createAt = Calendar.getInstance().timeInMillis
        if(save) {
            this.create(tomoWallet, callback)
        } else {
            callback?.onSuccess(tomoWallet)
        }

    }

    override fun hasActiveWallet(): Boolean {
        return false
    }

    /**
     * Removes every EncryptedWallet row, prefixed secret rows included, in a single transaction.
     */
    fun deleteAllWallets(callback: Repository.Callback<Boolean>?) {
        realm.executeTransaction(DeleteAllWalletsTransaction(callback))
    }


    fun close() {
        realm.close()
    }

    /**
     * Rejects an address that findWalletById already matches, ignoring case. The row id is the
     * lowercased address, and migrateStatus is set to 2 before the JSON is built, so the stored
     * copy carries 2.
     */
    override fun create(item: TomoWallet, callback: Repository.Callback<TomoWallet>?) {

        if (findWalletById(item.address, true) != null) {
            callback?.onError(WalletAlreadyExistedException(""))
            return
        }
        try {
            realm.beginTransaction()
            val wallet = EncryptedWallet()
            wallet.id = item.address.lowercase(Locale.getDefault())
            item.migrateStatus = 2

            val data = item.toJson()

            wallet.encryptedData = cipher.createRequest(data).toBase64()

            realm.copyToRealmOrUpdate(wallet)
            realm.commitTransaction()
            // Counts all rows after the commit: for example, the first wallet added to an empty
            // table gives a size of 1 and becomes the active wallet.
            if (realm.where(EncryptedWallet::class.java).findAll().size == 1)
                prefs.setActiveWallet(item.address)
            if (callback != null) {
                callback.onSuccess(item)
            }
        } catch (ex: Exception) {
            // The write is rolled back and the caller told, so later transactions can begin.
            if (realm.isInTransaction) realm.cancelTransaction()
            AppLogger.error("WalletInteract > create: ${ex.localizedMessage}")
            callback?.onError(ex)
        }
    }

    fun importAndSave(wallet: W3JLWallet, name: String, save: Boolean, callback: Repository.Callback<TomoWallet>?) {
        this.importWalletFromSource(wallet, name, false, save, callback)
    }

    /**
     * Removes the secret from keyStore first, so if the Realm delete then fails the secret is
     * already gone.
     */
    fun deleteWallet(item: TomoWallet, callback: Repository.Callback<TomoWallet>?) {
        try {

            this.keyStore.deleteWallet(item.address, null)
            realm.beginTransaction()

            val result =
                realm.where(EncryptedWallet::class.java).equalTo("id", item.address, Case.INSENSITIVE).findAll()
            if (result != null) {
                result.deleteAllFromRealm()
                realm.commitTransaction()
                if (callback != null) {
                    callback.onSuccess(item)
                }
            } else {
                if (callback != null) {
                    callback.onError(Exception("Cannot find Account with address ${item.address}"))
                }
            }

        } catch (ex: Exception) {
            if (realm.isInTransaction) realm.cancelTransaction()
            AppLogger.error("WalletInteract > delete: ${ex.localizedMessage}")
            callback?.onError(ex)
        }
    }



    /**
     * Returns null for a null or empty address, or when no non-secret row matches it ignoring
     * case.
     */
    fun findWalletById(address: String?, withPrivateKey: Boolean): TomoWallet? {

        if (address.isNullOrEmpty()) return null
        var wallet: TomoWallet? = null

        var encryptedWallet: EncryptedWallet? = realm.where(EncryptedWallet::class.java).apply {
            equalTo("id", address, Case.INSENSITIVE)
        }.let { rQuery ->
            rQuery.not()
            rQuery.beginsWith("id", WalletSecretInteract.prefix)
            rQuery.findFirst()
        }

        encryptedWallet?.let {

            val data = cipher.serialize(EncryptedModel.fromBase64(it.encryptedData))
            wallet =
                TomoWallet.CREATOR.fromJson(data.toString(), withPrivateKey)
            data.clear()
        }
        return wallet
    }

    /**
     * key and value are not used: the whole item is re-encoded and replaces the row with the same
     * lowercased id. Unlike create, this does no duplicate check and leaves migrateStatus
     * unchanged.
     */
    override fun update(item: TomoWallet, key: Int, value: Any, callback: Repository.Callback<TomoWallet>?) {
        try {
            realm.beginTransaction()
            val wallet = EncryptedWallet()
            wallet.id = item.address.lowercase(Locale.getDefault())
            wallet.encryptedData = cipher.createRequest(item.toJson()).toBase64()
            realm.copyToRealmOrUpdate(wallet)
            realm.commitTransaction()
            callback?.onSuccess(item)
        } catch (ex: Exception) {
            if (realm.isInTransaction) realm.cancelTransaction()
            AppLogger.error("WalletInteract > update: ${ex.localizedMessage}")
            callback?.onError(ex)
        }
    }


    /**
     * The callback is called inside execute, before executeTransaction commits, so onSuccess runs
     * while the transaction is still open.
     */
    private class DeleteAllWalletsTransaction(val callback: Repository.Callback<Boolean>?) : Realm.Transaction {
        override fun execute(realm: Realm) {
            realm.delete(EncryptedWallet::class.java)
            callback?.onSuccess(true)
        }
    }


}
