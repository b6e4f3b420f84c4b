/*
 * Lets the user pick the display language from five fixed rows and restart the app in it. The
 * saved code is mapped to a row index kept in selectedIndex, row taps change that index and the
 * check marks, and confirm saves and applies the matching code. The order of languages must match
 * the row indexes 0 to 4 used by the click listeners and updateLanguageIcons.
 */
package com.alrobex.wallet.ui.advanceSetting.switchLanguage

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import app.navigation.SplashNavigator
import app.wallet.core.util.AppLogger
import app.wallet.util.AppPreferences
import app.wallet.util.ScaleTouchListener
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.base.MainApplication
import com.zoidpay.zoidpaywallet.R
import kotlinx.android.synthetic.main.activity_change_language.*
import java.util.Locale

class SwitchLanguageActivity : BaseActivity() {

    /**
     * Pairs of locale code and name string resource; each entry's list position is its row index.
     */
    private val languages = listOf(
        "en" to R.string.lang_english,
        "vi" to R.string.lang_vietnamese,
        "fr" to R.string.lang_french,
        "zh" to R.string.lang_chinese,
        "tr" to R.string.lang_turkish
    )

    private var selectedIndex = 0 // English default

    private fun getLanguageCode(position: Int): String {
        return languages[if (position in 0..languages.size) position else 0].first
    }

    /**
     * Lowercases the code, compares it with each entry and keeps the last match, so "FR" gives 2,
     * while an unknown code such as "de" leaves 0, the English row.
     */
    private fun getPositionFromLang(lang: String): Int {
        var position = 0
        languages.forEachIndexed { index, pair ->
            if (lang.lowercase(Locale.getDefault()) == pair.first) {
                position = index
            }
        }
        AppLogger.d("SwitchLanguageActivity > getPositionFromLang: $lang $position")
        return position
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_language)
        setupToolbar(false)

        // Set current language
        val currentLang = AppPreferences.init(this).getLanguage()
        // Set before onResume runs, so its first updateLanguageIcons call marks the saved
        // language.
        selectedIndex = getPositionFromLang(currentLang)

        // Click language rows
        containerLangEn.setOnClickListener { onLanguageRowClicked(0) }
        containerLangVi.setOnClickListener { onLanguageRowClicked(1) }
        containerLangFr.setOnClickListener { onLanguageRowClicked(2) }
        containerLangChn.setOnClickListener { onLanguageRowClicked(3) }
        containerLangTurkish.setOnClickListener { onLanguageRowClicked(4) }

        // Confirm
        txtConfirm.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
            override fun onTapped(view: View?) {
                onConfirmSelected()
            }
        }))
    }

    private fun onConfirmSelected() {
        saveAndApplyLocale()
    }

    private fun onLanguageRowClicked(index: Int) {
        selectedIndex = index
        updateLanguageIcons()
    }

    private fun saveAndApplyLocale() {
        val lang = getLanguageCode(selectedIndex)
        AppPreferences.init(this).setLanguage(lang)
        // The locale goes into the application-wide resources, not only this activity's, and the
        // splash screen is then opened so screens load their strings again under the new locale.
        val res: Resources = MainApplication.getInstance().resources
        val config: Configuration = res.configuration
        config.setLocale(Locale(lang))
        res.updateConfiguration(config, null)
        SplashNavigator.launcher.openSplash(this)
    }

    private fun updateLanguageIcons() {
        val icons = listOf(imgLangEn, imgLangVi, imgLangFr, imgLangChn, imgLangTurkish)
        // Hides every mark first, so one mark shows for indexes 0 to 4 and none for any other
        // value.
        icons.forEach { it.visibility = View.GONE }

        when (selectedIndex) {
            0 -> imgLangEn.visibility = View.VISIBLE
            1 -> imgLangVi.visibility = View.VISIBLE
            2 -> imgLangFr.visibility = View.VISIBLE
            3 -> imgLangChn.visibility = View.VISIBLE
            4 -> imgLangTurkish.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        updateLanguageIcons()
    }
}
