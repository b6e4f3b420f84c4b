package com.alrobex.wallet.base

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.zoidpay.zoidpaywallet.R

/**
 * Base of every screen: the toolbar set-up and a view lookup that screens may cache.
 */
abstract class BaseActivity : AppCompatActivity() {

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
