/*
 * Drives the header of an in-app dApp browser: a collapsible address bar, a drop-down popup menu,
 * and indicators showing whether the current page is auto-signed and bookmarked. The presenter,
 * Web3View and UrlCallback are injected together through create. Most methods read the current url
 * or title from the web view and ask the presenter (isTrusted, isSupported) which icons, texts and
 * colours to show. View listeners are wired in onViewCreated, while the popup menu is built lazily
 * on first open and its header buttons are wired only then. Turning auto-sign on or off can first
 * route through an access gateway screen, whose OK result comes back through onActivityResult and
 * finishes the toggle.
 */
package com.alrobex.wallet.ui.dAppBrowser.signmessage

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebStorage

import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.PowerMenu
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.base.BaseFragment
import com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration
import com.alrobex.wallet.ui.dAppBrowser.DAppBrowserPresenter
import com.alrobex.wallet.ui.securityAccess.accessGateway.AccessGatewayActivity
import com.zoidpay.zoidpaywallet.R

import app.config.store.RealAppConfigRepository
import app.navigation.WebSavedItemRouter
import app.wallet.shared.util.AnimationHelper
import app.wallet.util.AppConstants
import app.wallet.core.util.AppLogger
import app.wallet.util.DeviceUtil
import app.wallet.util.KeyboardUtil
import app.wallet.util.ScaleTouchListener
import app.wallet.util.Toaster

import kotlinx.android.synthetic.main.fragment_dapp_header.*
import kotlinx.android.synthetic.main.item_browser_menu_header.view.*

import trust.web3.Web3View

/**
 * Instances must come from create, because presenter, webView and callback are assigned nowhere
 * else and several handlers dereference presenter with !!.
 */
class BrowserHeaderFragment : BaseFragment() {

    /**
     * Must be non-null by the time any menu, bookmark or auto-sign action runs, since those paths
     * use presenter!! and would throw otherwise.
     */
    private var presenter: DAppBrowserPresenter? = null
    /**
     * Source of the url, title and history used everywhere here; when it or its url is null, the
     * presenter is asked about an empty string instead.
     */
    private var webView: Web3View? = null
    /**
     * Stays null until the first toggleMenuPopup; updateMenuClick and updateMenuState return early
     * while it, or its header view, is missing.
     */
    private var powerMenu: PowerMenu? = null
    /**
     * Receives either the text typed into edtUrl on Enter or AppConstants.INSTANCE.dappUrl from
     * the home button, so both go through the same loading path.
     */
    private var callback: UrlCallback? = null

    interface UrlCallback {
        fun onUrlEntered(url: String)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dapp_header, container, false)
    }

    /**
     * Re-reads trust and bookmark state on every resume, so the indicators match the presenter
     * again after another screen, such as the access gateway, was on top.
     */
    override fun onResume() {
        super.onResume()
        updateAutoSignState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // init listeners
        initListeners()

        // set navbar type
        var dappItem = presenter?.getData()
        // When presenter is null the type is null, neither branch of setNavbarType matches, and
        // the layout keeps its inflated visibility.
        setNavbarType(dappItem?.type)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1804 is the request code of the access gateway screen
        if(requestCode == 1804 && resultCode == Activity.RESULT_OK){
            // Any other result, such as a cancelled gateway, leaves the site's trust setting
            // unchanged.
            toggleAutoSign()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initListeners() {
        // navBar.tag must hold an Int because toggleNavBar and updateState cast it with as Int; a
        // value of 1 selects the expand branch and any other value collapses.
        navBar.tag = 0

        // init listeners
        // btnClear tag: 1 clears the url field, 2 reloads the page
        btnClear.tag = 2
        btnNavBarToggle.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
            override fun onTapped(view: View?) {
                toggleNavBar()
            }
        }))
        navBarCollapse.setOnClickListener {
            toggleNavBar()
        }
        btnNavBarToggle.setOnClickListener {
            toggleNavBar()
        }
        // While edtUrl has focus the tag is 1 and a tap only empties the field; otherwise a tap
        // toggles the bar and reloads the page.
        btnClear.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
            override fun onTapped(view: View?) {
                if (btnClear.tag is Int && btnClear.tag == 1) {
                    edtUrl.setText("")
                } else {
                    toggleNavBar()
                    webView?.reload()
                }
            }
        }))
        edtUrl.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Reads edtUrl directly rather than s, hiding the button whenever the field is
                // empty, including after updateState blanks it on the home page.
                btnClear.visibility = when (edtUrl.text.length == 0) {
                    true -> View.GONE
                    false -> View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // Only an Enter key-down is consumed (returns true); the text is passed to the callback
        // exactly as typed, and every other key returns false so the field handles it normally.
        edtUrl.setOnKeyListener { view, keyCode, keyEvent ->
            when (keyEvent != null && keyEvent.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                true -> {
                    // activity!! throws if the fragment has been detached when Enter arrives.
                    KeyboardUtil.hideKeyboard(activity!!)
                    toggleNavBar()
                    callback?.onUrlEntered(edtUrl.text.toString())
                    true
                }

                false -> {
                    false
                }
            }
        }
        // Swapping both icon and tag lets the same button act as clear while editing and as reload
        // otherwise; the tag is what the touch handler reads.
        edtUrl.setOnFocusChangeListener { view, hasFocus ->
            when (hasFocus) {
                true -> {
                    btnClear.setImageResource(R.drawable.ic_mask_group_82)
                    btnClear.tag = 1
                }

                false -> {
                    btnClear.setImageResource(R.drawable.ic_browser_refresh_2)
                    btnClear.tag = 2
                }
            }
        }
        // txtWebUrl is rewritten by updateNavBarTitle on page changes, so this watcher keeps an
        // open popup's back, forward, auto-sign and bookmark state in step with the page.
        txtWebUrl.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateMenuState()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        btnBrowserMenu.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
            override fun onTapped(v: View?) {
                toggleMenuPopup()
            }
        }))
        btnBrowserClose.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
            override fun onTapped(view: View?) {
                activity?.finish()
            }
        }))
        btnBrowserHome.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
            override fun onTapped(view: View?) {
                // Goes through the callback like a typed url instead of calling webView directly.
                callback?.onUrlEntered(AppConstants.INSTANCE.dappUrl)
            }
        }))
        btnBrowserBookmark.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
            override fun onTapped(view: View?) {
                toggleBookmark()
            }
        }))
        btnAppClose.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
            override fun onTapped(view: View?) {
                activity?.finish()
            }
        }))
        btnAppRefresh.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
            override fun onTapped(view: View?) {
                webView?.reload()
            }
        }))
    }

    /**
     * Resyncs the whole bar with the web view; the guard is needed because the synthetic view
     * properties are unusable once the fragment is no longer attached.
     */
    fun updateState() {
        if (!isAdded || context == null)
            return

        // Example: on the dappUrl page the bar is forced collapsed and edtUrl is set to ""; on any
        // other page edtUrl shows webView.url.
        val url = when (webView?.url == AppConstants.INSTANCE.dappUrl) {
            true -> {
                when (navBarCollapse.visibility == View.VISIBLE) {
                    true -> {
                        // Runs only if the collapse control is still visible, and passes 0 where
                        // toggleNavBar passes 250.
                        AnimationHelper.collapse(navBar, 0, DeviceUtil.dpToPx(150))
                        navBarCollapse.visibility = View.GONE
                        navBarExpand.visibility = View.VISIBLE
                    }
                    false -> {}
                }
                ""
            }

            false -> {
                // Only tag 1 expands here; for any other tag the bar is left as it is, unlike
                // toggleNavBar, which collapses in that case.
                when (navBar.tag as Int) {
                    1 -> {
                        AnimationHelper.expand(navBar, 250, DeviceUtil.dpToPx(24))
                        navBarCollapse.visibility = View.VISIBLE
                        navBarExpand.visibility = View.GONE
                    }
                }
                webView?.url
            }
        }

        // Setting the text fires the edtUrl watcher, so a blank home-page url also hides btnClear.
        edtUrl.setText(url)

        // The title refresh and the auto-sign refresh both run after the url field is set, so all
        // three reflect the same page.
        updateNavBarTitle()
        updateAutoSignState()
    }

    fun updateNavBarTitle() {
        if (!isAdded || context == null)
            return

        try {
            // Falls back to the dapp_browser string when the page has no title yet.
            txtNavBarAppTitle.text = webView?.title ?: getString(R.string.dapp_browser)
            // Changing this text triggers the txtWebUrl watcher, which calls updateMenuState.
            txtWebUrl.text = String.format(getString(R.string.url_delimiter), webView?.url)
            txtWebname.text = webView?.title
        } catch (e: Exception) {
            AppLogger.logError("setNavBarAppState: " + e.localizedMessage)
        }
    }

    fun toggleNavBar() {
        if (!isAdded || context == null)
            return

        // toggle navbar
        try {
            // Tag 1 expands and shows navBarCollapse; anything else collapses and shows
            // navBarExpand, and any exception, including a failed Int cast, is only logged.
            when (navBar.tag as Int) {
                1 -> {
                    AnimationHelper.expand(navBar, 250, DeviceUtil.dpToPx(24))
                    navBarCollapse.visibility = View.VISIBLE
                    navBarExpand.visibility = View.GONE
                }
                else -> {
                    AnimationHelper.collapse(navBar, 250, DeviceUtil.dpToPx(150))
                    navBarCollapse.visibility = View.GONE
                    navBarExpand.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            AppLogger.logError("toggleNavBar: " + e.localizedMessage)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun updateMenuClick() {
        // The header view exists only after toggleMenuPopup has built the menu, so calling this
        // earlier does nothing.
        if (powerMenu?.getHeaderView() == null) {
            return
        }

        try {
            // Called once from toggleMenuPopup right after the menu is built, so each header
            // button gets its listeners a single time.
            val view = powerMenu?.getHeaderView()!!

            // menu custom click events
            view.btnBrowserMenuBack.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                override fun onTapped(view: View?) {
                    webView?.goBack()
                }
            }))
            view.btnBrowserMenuNext.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                override fun onTapped(view: View?) {
                    webView?.goForward()
                }
            }))
            view.btnBrowserMenuRefresh.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                override fun onTapped(view: View?) {
                    // Closes the popup and toggles the bar before reloading, the same order the
                    // bar's own reload button uses.
                    toggleMenuPopup()
                    toggleNavBar()
                    webView?.reload()
                }
            }))
            view.btnBrowserMenuBookmark.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                override fun onTapped(view: View?) {
                    toggleBookmark()
                }
            }))

            // Never flips auto-sign directly; requestAccessThenToggle decides whether the access
            // gateway must be passed first.
            view.btnBrowserMenuAutoSign.setOnClickListener {
                requestAccessThenToggle()
            }

            view.btnBrowserMenuListBookmark.setOnClickListener {
                toggleMenuPopup()
                // Both list buttons open the same router entry point and differ only in the number
                // passed: 1 from the bookmark-list button, 2 from the history button.
                with(WebSavedItemRouter.Companion) { openWebSavedItem(context!! as BaseActivity, 1) }
            }
            view.btnBrowserMenuListHistory.setOnClickListener {
                toggleMenuPopup()
                with(WebSavedItemRouter.Companion) { openWebSavedItem(context!! as BaseActivity, 2) }
            }
            view.btnBrowserMenuShare.setOnClickListener {
                toggleMenuPopup()
                shareUrl()
            }
            view.btnBrowserClearCache.setOnClickListener {
                toggleMenuPopup()
                showClearCacheDialog()
            }
            view.btnBrowserMenuClose.setOnClickListener {
                toggleMenuPopup()
                activity?.finish()
            }
        } catch (e: Exception) {
            AppLogger.logError("setMenuClickListener: " + e)
        }
    }

    /**
     * Unlike updateAutoSignState, this also updates the popup's back and forward buttons, its
     * auto-sign switch and its bookmark icon, so it needs the menu to exist.
     */
    fun updateMenuState() {
        if (!isAdded || context == null || powerMenu?.getHeaderView() == null)
            return

        try {
            val view = powerMenu?.getHeaderView()!!

            // can go back
            if (webView?.canGoBack() == true) {
                view.btnBrowserMenuBack.setImageResource(R.drawable.ic_browser_back_active)
                view.btnBrowserMenuBack.isEnabled = true
            } else {
                view.btnBrowserMenuBack.setImageResource(R.drawable.ic_browser_back_inactive)
                view.btnBrowserMenuBack.isEnabled = false
            }

            // can go forward
            if (webView?.canGoForward() == true) {
                view.btnBrowserMenuNext.setImageResource(R.drawable.ic_browser_next_active)
                view.btnBrowserMenuNext.isEnabled = true
            } else {
                view.btnBrowserMenuNext.setImageResource(R.drawable.ic_browser_next_inactive)
                view.btnBrowserMenuNext.isEnabled = false
            }

            // toggle autosign
            when (presenter!!.isTrusted(webView?.url ?: "")) {
                true -> {
                    view.switchBrowserMenuAutoSign.isChecked = true
                    txtAutoSignMsg.text = getString(R.string.auto_sign_is_on)
                    txtAutoSignMsg.setTextColor(ContextCompat.getColor(context!! as BaseActivity, R.color.orange))
                    imgAutoSignInfo.setImageResource(R.drawable.ic_browser_info_on)
                }

                false -> {
                    view.switchBrowserMenuAutoSign.isChecked = false
                    txtAutoSignMsg.text = getString(R.string.auto_sign_is_off)
                    txtAutoSignMsg.setTextColor(ContextCompat.getColor(context!! as BaseActivity, R.color.white_30))
                    imgAutoSignInfo.setImageResource(R.drawable.ic_browser_info_off)
                }
            }

            // bookmark
            when (presenter!!.isSupported(webView?.url ?: "")) {
                true -> {
                    view.btnBrowserMenuBookmark.setImageResource(R.drawable.ic_browser_bookmark_on)
                    btnBrowserBookmark.setImageResource(R.drawable.ic_browser_bookmark_on)
                }

                false -> {
                    view.btnBrowserMenuBookmark.setImageResource(R.drawable.ic_browser_bookmark_off)
                    btnBrowserBookmark.setImageResource(R.drawable.ic_browser_bookmark_off)
                }
            }
        } catch (e: Exception) {
            AppLogger.logError("setMenuState: " + e)
        }
    }

    /**
     * Updates only the bar's auto-sign label, info icon and bookmark button, so it works before
     * the popup has ever been built; onResume and updateState rely on that.
     */
    fun updateAutoSignState() {
        if (!isAdded || context == null) {
            return
        }

        try {
            when (presenter!!.isTrusted(webView?.url ?: "")) {
                true -> {
                    txtAutoSignMsg.text = getString(R.string.auto_sign_is_on)
                    txtAutoSignMsg.setTextColor(ContextCompat.getColor(context!!, R.color.orange))
                    imgAutoSignInfo.setImageResource(R.drawable.ic_browser_info_on)
                }

                false -> {
                    txtAutoSignMsg.text = getString(R.string.auto_sign_is_off)
                    txtAutoSignMsg.setTextColor(ContextCompat.getColor(context!!, R.color.white_30))
                    imgAutoSignInfo.setImageResource(R.drawable.ic_browser_info_off)
                }
            }

            // bookmark
            when (presenter!!.isSupported(webView?.url ?: "")) {
                true -> {
                    btnBrowserBookmark.setImageResource(R.drawable.ic_browser_bookmark_on)
                }

                false -> {
                    btnBrowserBookmark.setImageResource(R.drawable.ic_browser_bookmark_off)
                }
            }
        } catch (e: Exception) {
            AppLogger.logError("setAutoConfirmState: " + e.localizedMessage)
        }
    }

    /**
     * Only "app" and "full" change anything; any other value, including null, leaves both bars as
     * they are.
     */
    fun setNavbarType(type: String?) {
        try {
            when (type) {
                "app" -> {
                    navBarApp.visibility = View.VISIBLE
                    navBarFull.visibility = View.GONE
                }

                "full" -> {
                    navBarApp.visibility = View.GONE
                    navBarFull.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            AppLogger.logError("setNavbarType: " + e.localizedMessage)
        }
    }

    /**
     * Builds the menu on first use, then each call flips it between shown and dismissed.
     */
    private fun toggleMenuPopup() {
        if (!isAdded || context == null)
            return

        try {
            // popup menu
            if (powerMenu == null) {
                // building the custom powerMenuBuilder
                var powerMenuBuilder = PowerMenu.Builder(context!!)
                        .setHeaderView(R.layout.item_browser_menu_header)
                        .setAnimation(MenuAnimation.DROP_DOWN)
                        .setLifecycleOwner(this)
                        .setMenuRadius(10f)
                        .setMenuShadow(10f)
                        .setWidth(DeviceUtil.dpToPx(216))
                        .setShowBackground(false)
                powerMenu = powerMenuBuilder.build()
                // Click wiring happens here, once, because the inflated header view is available
                // only after build.
                updateMenuClick()
            }

            // toggle menu
            if (powerMenu!!.isShowing) {
                powerMenu!!.dismiss()
            } else {
                powerMenu!!.showAsDropDown(btnBrowserMenu)
                // State is refreshed after each show so back, forward and bookmark icons match the
                // current page history.
                updateMenuState()
            }
        } catch (e: Exception) {
            AppLogger.logError("toggleMenuPopup: " + e.localizedMessage)
        }
    }

    /**
     * checkSignature is given the url, an empty string and the title; its true result shows the
     * added-to-bookmark toast and false shows the removed one.
     */
    private fun toggleBookmark(){
        when (presenter!!.checkSignature(webView?.url ?: "", "", webView?.title ?: "")){
            true ->{
                Toaster.show(R.string.added_to_bookmark)
            }

            false ->{
                Toaster.show(R.string.removed_from_bookmark)
            }
        }
        // updateMenuState returns early when the popup was never built, so the block below sets
        // the bar's bookmark icon in that case too.
        updateMenuState()
        when(presenter!!.isSupported(webView?.url ?: "")){
            true ->{
                btnBrowserBookmark.setImageResource(R.drawable.ic_browser_bookmark_on)
            }
            false ->{
                btnBrowserBookmark.setImageResource(R.drawable.ic_browser_bookmark_off)
            }
        }
    }

    private fun requestAccessThenToggle(){
        // A stored config with authType 0 toggles immediately; any other authType, or no config at
        // all, starts AccessGatewayActivity first.
        val config: AppConfiguration? = RealAppConfigRepository(null).readSingle(null, null) as AppConfiguration?
        when(config != null && config.authType == 0){
            true ->{
                toggleAutoSign()
            }
            false ->{
                val intent = Intent(activity, AccessGatewayActivity::class.java)
                // Passes the config as JSON, or null when there is none, together with the sticky
                // flag set to false, and uses request code 1804, which onActivityResult checks
                // before toggling.
                intent.putExtra("ARGS_CONFIG", config?.toJson2())
                intent.putExtra("ARGS_CONFIG_STRICKY", false)
                activity?.startActivityForResult(intent, 1804)
            }
        }
    }

    /**
     * Flips the presenter's trust for the current url: a trusted site is set to not approved and
     * an untrusted one to approved, then the menu and labels are refreshed.
     */
    private fun toggleAutoSign() {
        when (presenter!!.isTrusted(webView?.url ?: "")) {
            true -> {
                presenter!!.setSiteApproved(webView?.url ?: "", false)
            }
            false -> {
                presenter!!.setSiteApproved(webView?.url ?: "", true)
            }
        }

        updateMenuState()
    }

    /**
     * Nothing is removed until the user confirms; cancel only closes the dialog.
     */
    private fun showClearCacheDialog() {
        // clear process
        AppLogger.log("HeaderFragment > onClearCacheBtnClicked > 435: ")
        try {
            // remove web cache
            MaterialDialog(context!!).show {
                title(R.string.clear_cache)
                message(R.string.clear_cache_notice)
                positiveButton(R.string.confirm) {
                    // Clears web storage and cookies, flushing the cookie store so the removal is
                    // persisted, then clears the web view's cache (including disk files), form
                    // data, history and SSL preferences.
                    WebStorage.getInstance().deleteAllData()
                    CookieManager.getInstance().removeAllCookies(null)
                    CookieManager.getInstance().flush()
                    webView?.clearCache(true)
                    webView?.clearFormData()
                    webView?.clearHistory()
                    webView?.clearSslPreferences()
                    Toaster.show(R.string.all_cache_removed)
                }
                negativeButton(R.string.cancel)
            }
        } catch (t: Throwable) {
            AppLogger.logError("HeaderFragment > onClearCacheBtnClicked > 436 > EXCEPTION: " + t)
        }
    }

    /**
     * Shares the current url as plain text through the system chooser; it does nothing if the
     * fragment is not attached to an activity.
     */
    private fun shareUrl() {
        if (isAdded && activity != null) {
            try {
                var shareIntent = ShareCompat.IntentBuilder.from(activity!!)
                shareIntent.setType("text/plain")
                shareIntent.setChooserTitle(getString(R.string.share_via))
                shareIntent.setText(webView?.url)
                shareIntent.startChooser()
            } catch (e: Exception) {
                AppLogger.e(e)
            }
        }
    }

    companion object {
        /**
         * The only place presenter, webView and callback are set; the created fragment's handlers
         * depend on all three.
         */
        fun create(presenter: DAppBrowserPresenter, web3View: Web3View, callback: UrlCallback): BrowserHeaderFragment =
                BrowserHeaderFragment().apply {
                    this.presenter = presenter
                    this.webView = web3View
                    this.callback = callback
                }
    }
}
