package com.alrobex.wallet.base

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.wallet.util.AppPreferences
import app.wallet.util.LocaleContextWrapper
import com.zoidpay.zoidpaywallet.R
import java.util.Locale

/**
 * Base of every screen: the chosen language, the toolbar set-up and a view lookup that screens may
 * cache.
 */
abstract class BaseActivity : AppCompatActivity() {

    /** Every screen shows the language chosen in the app's settings. */
    override fun attachBaseContext(newBase: Context) {
        val language = AppPreferences.init(newBase).getLanguage()
        super.attachBaseContext(with(LocaleContextWrapper.Companion) { wrapWithLocale(newBase, Locale(language)) })
    }

    /** Makes the layout's toolbar the action bar, with an up button when asked. */
    fun setupToolbar(showBack: Boolean = false) {
        val toolbar = findViewById<Toolbar?>(R.id.toolbar) ?: return
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(showBack)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    open fun findCachedViewById(id: Int): View? = findViewById(id)

    /** The data of a push message that arrived while this screen was in front. */
    private var pendingNotificationData: String? = null

    fun setPendingNotificationData(data: String) {
        pendingNotificationData = data
    }
}
