/*
 * Keeps the wallet's small settings in a private SharedPreferences file named "data", which init
 * attaches to the single shared instance. Getters read typed values under fixed keys and setters
 * write them with apply(). While preferences is null, every getter except getSharedPreferences2
 * returns a fixed default and no setter writes anything. getFcmToken also compares the stored
 * token with Firebase's current token and saves the current one.
 */
package app.wallet.util

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import com.google.firebase.iid.FirebaseInstanceId
import com.alrobex.wallet.base.MainApplication

class AppPreferences {

    companion object {
        /**
         * Holds the object built by the latest init call; reading it before any init throws
         * UninitializedPropertyAccessException, and calling init again replaces it.
         */
        lateinit var instance: AppPreferences

        fun init(context: Context): AppPreferences {
            instance = AppPreferences()
            instance.preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE)
            return instance
        }
    }

    var preferences: SharedPreferences? = null
    private val keyWalletSeparated = "walletSeperated"
    private val keyNetworkId = "networkId"
    private val keyFcmToken = "fcmToken"
    private val keyShowOnboarding = "showOnboarding"
    private val keyActiveWallet = "activeWallet"
    private val keyCurrentLanguage = "currentLanguage"
    private val keyOpenAppCount = "openAppCount"
    private val keyApplicationMode = "applicationMode"

    fun isWalletSeparated(): Boolean {
        return if (preferences != null) {
            preferences!!.getBoolean(keyWalletSeparated, false)
        } else {
            false
        }
    }

    fun getNetworkId(): Int {
        return if (preferences != null) {
            // 6 is returned when no network id has been stored; setNetworkId only ever stores
            // values 1 through 8.
            preferences!!.getInt(keyNetworkId, 6)
        } else {
            6
        }
    }

    fun getFcmToken(): String {
        if (preferences == null) return ""
        val cachedToken = preferences!!.getString(keyFcmToken, "") // never default null
        val token = FirebaseInstanceId.getInstance().getToken()

        // The cached token is reused only when it matches Firebase's current token; on a mismatch
        // the current token is saved and returned, so a changed token replaces the old one. When
        // Firebase has no token yet, "" is returned even if one is cached.
        return if (cachedToken != null && token != null && cachedToken == token) {
            cachedToken
        } else if (token != null) {
            setFcmToken(token)
            token
        } else {
            ""
        }
    }

    fun getShowOnboarding(): Boolean {
        return if (preferences != null) {
            preferences!!.getBoolean(keyShowOnboarding, true)
        } else {
            true
        }
    }

    fun getActiveWallet(): String {
        return if (preferences != null) {
            // Addresses are lowercased both when stored and when read, so callers can compare them
            // regardless of case.
            preferences!!.getString(keyActiveWallet, "").toLowerCase()
        } else {
            ""
        }
    }

    fun getLanguage(): String {
        if (preferences == null) return "en"
        val languages = arrayListOf("en", "vi", "fr", "zh", "tr")
        val defaultLanguage = Resources.getSystem().configuration.locale.language
        val cachedLanguage = preferences?.getString(keyCurrentLanguage, "")?.toLowerCase() ?: ""

        // Example: with nothing stored, a system locale of "fr" gives "fr" and "de" gives "en"; a
        // stored "ZH" is lowercased and returned as "zh", and a stored code outside the five
        // listed also falls back to "en".
        return if (cachedLanguage.isEmpty()) {
            if (languages.contains(defaultLanguage)) {
                defaultLanguage
            } else {
                "en" // defaults is 'en' language
            }
        } else {
            if (languages.contains(cachedLanguage)) {
                cachedLanguage
            } else {
                "en" // defaults is 'en' language
            }
        }
    }

    fun getOpenAppCount(): Int {
        return if (preferences != null) {
            preferences!!.getInt(keyOpenAppCount, 0)
        } else {
            0
        }
    }

    fun getApplicationMode(): AppConstants.Environment2 {
        val defaullMode = AppConstants.Environment2.PRODUCT

        return if (preferences != null) {
            val savedMode = preferences!!.getInt(keyApplicationMode, defaullMode.networkId())
            // Only DEVELOP's network id maps to DEVELOP; any other stored integer, including an
            // unknown one, yields PRODUCT.
            if (savedMode == AppConstants.Environment2.DEVELOP.networkId()) {
                AppConstants.Environment2.DEVELOP
            } else {
                AppConstants.Environment2.PRODUCT
            }
        } else {
            defaullMode
        }
    }

    public fun getSharedPreferences2(): SharedPreferences {
        // This never returns null: when preferences was never set, it opens the same "data" file
        // through the application object.
        return preferences ?: MainApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE)
    }

    fun setLanguage(language: String?) {
        // A null language is stored as "en", lowercased so getLanguage can match it against its
        // list.
        val language0 = language ?: "en"
        if (preferences != null) {
            preferences!!.edit().putString(keyCurrentLanguage, language0.toLowerCase()).apply()
        }
    }

    fun setApplicationMode(mode: AppConstants.Environment2) {
        if (preferences != null) {
            preferences!!.edit().putInt(keyApplicationMode, mode.networkId()).apply()
        }
    }

    fun incrementOpenAppCount() {
        // Reads the count and then writes it back plus one, e.g. a stored 3 becomes 4; with no
        // store attached nothing is written.
        val openAppCount = getOpenAppCount()
        if (preferences != null) {
            preferences!!.edit().putInt(keyOpenAppCount, openAppCount + 1).apply()
        }
    }

    fun setActiveWallet(address: String) {
        if (preferences != null) {
            preferences!!.edit().putString(keyActiveWallet, address.toLowerCase()).apply()
        }
    }

    fun setShowOnboarding(show: Boolean) {
        if (preferences != null) {
            preferences!!.edit().putBoolean(keyShowOnboarding, show).apply()
        }
    }

    fun setFcmToken(token: String) {
        if (preferences != null) {
            preferences!!.edit().putString(keyFcmToken, token).apply()
        }
    }

    fun setNetworkId(networkId: Int) {
        // Values outside 1..8 throw IllegalArgumentException before anything is written, even when
        // no store is attached.
        require(networkId in 1..8) {
            "Invalid network Id"
        }
        if (preferences != null) {
            preferences!!.edit().putInt(keyNetworkId, networkId).apply()
        }
    }

    fun setWalletSeparated(isSeparated: Boolean) {
        if (preferences != null) {
            preferences!!.edit().putBoolean(keyWalletSeparated, isSeparated).apply()
        }
    }
}
