/*
 * Runs the wallet settings screen. It builds the layout, creates an AppSettingPresenterImpl bound
 * to itself, and displays what that presenter reports back through the AppSettingView callbacks:
 * the configuration switches, the account list, the pass-code state and wallet deletion. Every
 * setting row sends its tap to one onClick, which either asks the presenter to act or opens
 * another screen through a router or navigator. Views are found once and kept in a cache. Rx
 * subscriptions handed over by the presenter are collected and disposed when the activity is
 * destroyed. The presenter exists only after onCreate has run setupViews, and every read of it
 * throws if it is still unset.
 */
package com.alrobex.wallet.ui.appSetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import app.res.ResourceIds;
import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.base.contract.Lifecycle;
import com.alrobex.wallet.custom.view.FontText;
import com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration;
import com.alrobex.wallet.model.pojo.wallet.TomoWallet;
import com.zoidpay.zoidpaywallet.R;

import app.navigation.AdvanceSettingNavigator;
import app.navigation.CommunityRouter;
import app.navigation.ImportWalletRouter;
import app.navigation.SplashNavigator;
import app.navigation.SwitchLanguageRouter;
import app.network.ExplorerLinks;
import app.network.NetworkConfig;
import app.wallet.util.AppConstants;
import app.wallet.util.ScaleTouchListener;
import app.wallet.util.Toaster;

import com.afollestad.materialdialogs.MaterialDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.StringCompanionObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppSettingActivity extends BaseActivity implements View.OnClickListener, AppSettingView {
    /**
     * Set once in setupViews. Each read below throws an uninitialized-property error instead of
     * working with null.
     */
    private AppSettingPresenter presenter;
    /**
     * Raw map from view id to the view found for it. It is created lazily on the first getView
     * call.
     */
    private HashMap viewCache;
    /**
     * Holds the subscriptions passed in through addDisposable, so that all of them end together in
     * onDestroy.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Static accessor that the anonymous and local callback classes use to reach the presenter. It
     * throws rather than return null when setupViews has not yet run.
     */
    public static final AppSettingPresenter getPresenter(AppSettingActivity appSettingActivity) {
        AppSettingPresenter appSettingPresenter = appSettingActivity.presenter;
        if(appSettingPresenter!=null) return appSettingPresenter;
        Intrinsics.throwUninitializedPropertyAccessException("presenter");
        throw null;
    }

    @Override
    public void addDisposable(@NotNull Disposable disposable) {
        Intrinsics.checkParameterIsNotNull(disposable, "disposable");
        // Once onDestroy has disposed this container, RxJava disposes any disposable added
        // afterwards straight away instead of keeping it.
        this.disposables.add(disposable);
    }

    @Override
    public void showError(@NotNull String why) {
        Intrinsics.checkParameterIsNotNull(why, "why");
        Toaster.Companion.show(why);
    }

    @Override
    public void onResult(@NotNull AppConfiguration appConfiguration) {
        // Copies the three plain settings onto their switches, then handles the fingerprint row.
        // When the presenter reports fingerprint support, the row is shown and its switch is set
        // from the config. Otherwise the row is hidden with GONE, so it takes no space.
        Intrinsics.checkParameterIsNotNull(appConfiguration, "content");
        Switch switchPassCodeUnlockWallet = (Switch) getView(ResourceIds.switchPassCodeUnlockWallet);
        Intrinsics.checkExpressionValueIsNotNull(switchPassCodeUnlockWallet, "switchPassCodeUnlockWallet");
        switchPassCodeUnlockWallet.setChecked(appConfiguration.isAuthToOpenApp());
        Switch switchPassCodeAcceptTransfer =(Switch) getView(ResourceIds.switchPassCodeAcceptTransfer);
        Intrinsics.checkExpressionValueIsNotNull(switchPassCodeAcceptTransfer, "switchPassCodeAcceptTransfer");
        switchPassCodeAcceptTransfer.setChecked(appConfiguration.isAuthToConfirmTransaction());
        Switch switchNotification = (Switch) getView(ResourceIds.switchNotification);
        Intrinsics.checkExpressionValueIsNotNull(switchNotification, "switchNotification");
        switchNotification.setChecked(appConfiguration.isEnableNotification());
        AppSettingPresenter appSettingPresenter = this.presenter;
        if (appSettingPresenter != null) {
            if (appSettingPresenter.isFingerprintSupported()) {
                LinearLayout btnToggleFingerPrint = (LinearLayout)getView(ResourceIds.btnToggleFingerPrint);
                Intrinsics.checkExpressionValueIsNotNull(btnToggleFingerPrint, "btnToggleFingerPrint");
                btnToggleFingerPrint.setVisibility(View.VISIBLE);
                Switch switchFingerprint = (Switch) getView(ResourceIds.switchFingerPrint);
                Intrinsics.checkExpressionValueIsNotNull(switchFingerprint, "switchFingerPrint");
                switchFingerprint.setChecked(appConfiguration.isEnableFingerprint());
                return;
            }
            LinearLayout btnToggleFingerPrint2 = (LinearLayout)getView(ResourceIds.btnToggleFingerPrint);
            Intrinsics.checkExpressionValueIsNotNull(btnToggleFingerPrint2, "btnToggleFingerPrint");
            btnToggleFingerPrint2.setVisibility(View.GONE);
            return;
        }
        // Reached only if a result arrives before setupViews has created the presenter.
        Intrinsics.throwUninitializedPropertyAccessException("presenter");
        throw null;
    }

    @Override
    protected void onCreate(@Nullable final Bundle bundle) {
        // The order matters: the layout must be set before setupViews looks up views, and
        // setupViews creates the presenter before setupListeners attaches the handlers that call
        // it.
        super.onCreate(bundle);
        setContentView(R.layout.activity_app_setting);
        setupToolbar(false);
        setupViews();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends every subscription the presenter registered.
        this.disposables.dispose();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each return to the foreground, this calls the presenter's Lifecycle dispose. Like the
        // other presenter reads, it throws if onCreate has not created the presenter.
        Lifecycle lifecycle = this.presenter;
        if (lifecycle != null) {
            lifecycle.dispose();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("presenter");
        throw null;
    }

    /**
     * Sets the back arrow on the action bar, picks the pass-code header text, fills the version
     * label, creates the presenter and then applies any scroll request. A missing action bar
     * throws a NullPointerException before any of this runs.
     */
    private final void setupViews() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            ActionBar supportActionBar2 = getSupportActionBar();
            if (supportActionBar2 != null) {
                supportActionBar2.setDisplayShowHomeEnabled(true);
                ActionBar supportActionBar3 = getSupportActionBar();
                if (supportActionBar3 != null) {
                    supportActionBar3.setHomeAsUpIndicator(R.drawable.ic_back);
                    FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(this);
                    Intrinsics.checkExpressionValueIsNotNull(fingerprintManager, "FingerprintManagerCompat.from(this)");
                    // The header mentions fingerprint only when the device has the hardware and
                    // also has at least one enrolled fingerprint. Hardware with nothing enrolled
                    // gets the pass-code-only text.
                    if (fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                        FontText txtPassCodeHeader2 = (FontText) getView(ResourceIds.txtPassCodeHeader2);
                        Intrinsics.checkExpressionValueIsNotNull(txtPassCodeHeader2, "txtPassCodeHeader2");
                        txtPassCodeHeader2.setText(getString(R.string.use_passcode_fingerprint_for));
                    } else {
                        FontText txtPassCodeHeader22 = (FontText) getView(ResourceIds.txtPassCodeHeader2);
                        Intrinsics.checkExpressionValueIsNotNull(txtPassCodeHeader22, "txtPassCodeHeader2");
                        txtPassCodeHeader22.setText(getString(R.string.use_passcode_for));
                    }
                    FontText txtAppVersion = (FontText) getView(ResourceIds.txtAppVersion);
                    Intrinsics.checkExpressionValueIsNotNull(txtAppVersion, "txtAppVersion");
                    // The version label is the app_name string followed by a fixed suffix.
                    txtAppVersion.setText(getString(com.karumi.dexter.R.string.app_name) + " 1.0.1");
                    // The presenter receives this activity as its view. It is created here, after
                    // the header texts are set and before setupListeners runs.
                    this.presenter = new AppSettingPresenterImpl(this);
                    scrollToBottomIfRequested();
                    return;
                }
                Intrinsics.throwNpe();
                throw null;
            }
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    private final void scrollToBottomIfRequested() {
        // An intent extra "action" equal to 1 asks for the bottom of the settings list. When the
        // extra is absent, the default of -1 leaves the scroll position alone.
        if (getIntent().getIntExtra("action", -1) == 1) {
            ((ScrollView) getView(ResourceIds.settingScrollView)).post(new Runnable() {
                // 130 is View.FOCUS_DOWN, so fullScroll jumps to the bottom of the content.
                @Override
                public final void run() {
                    ((ScrollView) AppSettingActivity.this.getView(ResourceIds.settingScrollView)).fullScroll(130);
                }
            });
        }
    }

    /**
     * All rows route to onClick. The switches are made non-clickable, so taps land on their row,
     * and a switch changes only when onResult sets it.
     */
    private final void setupListeners() {
        ((LinearLayout)getView(ResourceIds.btnManageAccounts)).setOnClickListener(this);
        ((LinearLayout)getView(ResourceIds.btnComingSoon)).setOnClickListener(this);
        ((LinearLayout)getView(ResourceIds.btnAddAccount)).setOnClickListener(this);
        ((LinearLayout)getView(ResourceIds.btnChangePassword)).setOnClickListener(this);
        ((LinearLayout)getView(ResourceIds.btnChangePassCode)).setOnClickListener(this);
        ((LinearLayout)getView(ResourceIds.btnExplorer)).setOnClickListener(this);
        ((LinearLayout)getView(ResourceIds.btnPrivacyPolicy)).setOnClickListener(this);
        ((LinearLayout)getView(ResourceIds.btnSwitchLanguage)).setOnClickListener(this);
        ((LinearLayout)getView(ResourceIds.btnDeleteWallet)).setOnClickListener(this);
        ((LinearLayout)getView(ResourceIds.btnCommunity)).setOnClickListener(this);
        ((LinearLayout)getView(ResourceIds.btnAdvanceSetting)).setOnClickListener(this);
        ((LinearLayout)getView(ResourceIds.btnToggleFingerPrint)).setOnClickListener(this);
        Switch switchNotification = (Switch) getView(ResourceIds.switchNotification);
        Intrinsics.checkExpressionValueIsNotNull(switchNotification, "switchNotification");
        switchNotification.setClickable(false);
        Switch switchPassCodeUnlockWallet = (Switch) getView(ResourceIds.switchPassCodeUnlockWallet);
        Intrinsics.checkExpressionValueIsNotNull(switchPassCodeUnlockWallet, "switchPassCodeUnlockWallet");
        switchPassCodeUnlockWallet.setClickable(false);
        Switch switchPassCodeAcceptTransfer = (Switch) getView(ResourceIds.switchPassCodeAcceptTransfer);
        Intrinsics.checkExpressionValueIsNotNull(switchPassCodeAcceptTransfer, "switchPassCodeAcceptTransfer");
        switchPassCodeAcceptTransfer.setClickable(false);
        Switch switchFingerPrint = (Switch) getView(ResourceIds.switchFingerPrint);
        Intrinsics.checkExpressionValueIsNotNull(switchFingerPrint, "switchFingerPrint");
        switchFingerPrint.setClickable(false);
        ((FontText) getView(ResourceIds.btnImportWallet)).
                setOnTouchListener(new ScaleTouchListener(new ScaleTouchListener.Callback() {
            // The import button uses a ScaleTouchListener instead of the shared click handler. The
            // account limit from AppConstants.getRetryCount is checked on each tap, so the current
            // account count is always the one compared.
            @Override
            public void onTapped(@Nullable View view) {
                // Refuse to open the import screen once the account limit is reached
                if (AppSettingActivity.getPresenter(AppSettingActivity.this).getAccountCount() >= AppConstants.INSTANCE.getRetryCount()) {
                    // Example: with a limit of 5 and 5 accounts, the count meets the limit, so 5
                    // is formatted into maximum_number_of_account and the import screen stays
                    // closed. With 4 accounts, the router opens it.
                    Toaster.Companion b1 = Toaster.Companion;
                    String str = AppSettingActivity.this.getString(R.string.maximum_number_of_account);
                    Intrinsics.checkExpressionValueIsNotNull(str, "getString(R.string.maximum_number_of_account)");
                    StringCompanionObject a1 = StringCompanionObject.INSTANCE;
                    // The single limit value is the only format argument.
                    String maxMessage = String.format(str, Arrays.copyOf(new Object[]{Integer.valueOf(AppConstants.INSTANCE.getRetryCount())}, 1));
                    Intrinsics.checkExpressionValueIsNotNull(maxMessage, "java.lang.String.format(format, *args)");
                    b1.show(maxMessage);
                    return;
                }
                new ImportWalletRouter().openImportWallet(AppSettingActivity.this, true);
            }
        }));
    }

    @Override
    public void showAccounts(@NotNull List<Pair<TomoWallet, Boolean>> walletPairs) {
        // Rebuilds the account list from scratch. The container is emptied first, so a repeated
        // call replaces the rows rather than duplicating them. Each pair then becomes one
        // AccountItem, appended in list order. An empty list leaves the container empty.
        Intrinsics.checkParameterIsNotNull(walletPairs, "accounts");
        ((LinearLayout)getView(ResourceIds.accountContainer)).removeAllViews();
        for (Pair<TomoWallet, Boolean> walletPair : walletPairs) {
            // The pair's Boolean is unboxed as it is passed to AccountItem, so a null second value
            // throws a NullPointerException.
            AccountItem accountItem = new AccountItem(walletPair.getFirst(), walletPair.getSecond().booleanValue(), this);
            ((LinearLayout)getView(ResourceIds.accountContainer)).addView(accountItem.getItemView());
        }
    }

    @Override
    public void showPassCodeTitle(int stringId) {
        // Example: the create_passcode title shows the dot and hides the settings container with
        // GONE. Any other title makes the dot INVISIBLE, still taking its space, and shows the
        // container.
        FontText txtCreatePassCode = (FontText) getView(ResourceIds.txtCreatePassCode);
        Intrinsics.checkExpressionValueIsNotNull(txtCreatePassCode, "txtCreatePassCode");
        txtCreatePassCode.setText(getString(stringId));
        ImageView imgPassCodeDot = (ImageView) getView(ResourceIds.imgPassCodeDot);
        Intrinsics.checkExpressionValueIsNotNull(imgPassCodeDot, "imgPassCodeDot");
        imgPassCodeDot.setVisibility(stringId == R.string.create_passcode ? View.VISIBLE : View.INVISIBLE);
        LinearLayout passCodeSetingContainer = (LinearLayout)getView(ResourceIds.passCodeSetingContainer);
        Intrinsics.checkExpressionValueIsNotNull(passCodeSetingContainer, "passCodeSetingContainer");
        passCodeSetingContainer.setVisibility(stringId == R.string.create_passcode ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onWalletDeleted(boolean success) {
        // The success flag is not read: the toast and the return to the splash screen happen for
        // either value.
        Toaster.Companion.show(R.string.wallet_deleted);
        SplashNavigator.launcher.openSplash(this);
    }

    @Override
    public void onClick(@Nullable View view) {
        // Dispatch compares the tapped view with each cached row view in turn. A null view throws
        // a NullPointerException.
        if (view != null) {
            // Delete goes through a confirmation dialog rather than calling the presenter
            // directly.
            if (Intrinsics.areEqual(view, (LinearLayout)getView(ResourceIds.btnDeleteWallet))) {
                showDeleteWalletDialog();
            } else if (Intrinsics.areEqual(view, (LinearLayout)getView(ResourceIds.btnAddAccount))) {
                AppSettingPresenter appSettingPresenter = this.presenter;
                if (appSettingPresenter != null) {
                    appSettingPresenter.addAccount();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("presenter");
                    throw null;
                }
            } else {
                AppSettingPresenter appSettingPresenter2;
                if (Intrinsics.areEqual(view, (LinearLayout)getView(ResourceIds.btnChangePassword))) {
                    appSettingPresenter2 = this.presenter;
                    if (appSettingPresenter2 != null) {
                        appSettingPresenter2.onChangePassword();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("presenter");
                        throw null;
                    }
                } else if (Intrinsics.areEqual(view, (LinearLayout)getView(ResourceIds.btnChangePassCode))) {
                    appSettingPresenter2 = this.presenter;
                    if (appSettingPresenter2 != null) {
                        appSettingPresenter2.onChangePassCode();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("presenter");
                        throw null;
                    }
                } else if (Intrinsics.areEqual(view, (LinearLayout)getView(ResourceIds.btnToggleFingerPrint))) {
                    appSettingPresenter2 = this.presenter;
                    if (appSettingPresenter2 != null) {
                        appSettingPresenter2.toggleFingerprint();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("presenter");
                        throw null;
                    }
                } else {
                    if (Intrinsics.areEqual(view, (LinearLayout)getView(ResourceIds.btnManageAccounts))) {
                        appSettingPresenter2 = this.presenter;
                        if (appSettingPresenter2 != null) {
                            appSettingPresenter2.onManageAccounts();
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("presenter");
                            throw null;
                        }
                    } else if (Intrinsics.areEqual(view, (LinearLayout)getView(ResourceIds.btnCommunity))) {
                        // The rows from here down open other screens without involving the
                        // presenter.
                        CommunityRouter.Companion.openCommunity(this);
                    } else if (Intrinsics.areEqual(view, (LinearLayout)getView(ResourceIds.btnAdvanceSetting))) {
                        AdvanceSettingNavigator.launcher.openAdvanceSetting(this);
                    } else if (Intrinsics.areEqual(view, (LinearLayout)getView(ResourceIds.btnExplorer))) {
                        // Opens the explorer address taken from the current network config.
                        ExplorerLinks.explorer.openUrl(this, NetworkConfig.accessor.getTomoScanUrl());
                    } else if (Intrinsics.areEqual(view, (LinearLayout)getView(ResourceIds.btnPrivacyPolicy))) {
                        // The privacy policy row opens a fixed web page.
                        ExplorerLinks.explorer.openWebUrl("https://wallet.example/privacypolicy/");
                    } else if (Intrinsics.areEqual(view, (LinearLayout)getView(ResourceIds.btnSwitchLanguage))) {
                        SwitchLanguageRouter.Companion.openSwitchLanguage(this);
                    } else {
                        // Any unmatched view, including btnComingSoon, gets the coming-soon toast.
                        Toaster.Companion.show(R.string.coming_soon);
                    }
                }
            }
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    private final void showDeleteWalletDialog() {
        // The deletion runs only from the positive button. The negative button just closes the
        // dialog through the shared DismissDialogAction.
        MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.be_careful, null);
        dialog.message(R.string.you_are_about_to_remove, null, null);
        // Positive button: closes the dialog and asks the presenter to delete the wallet
        final class DeleteWalletAction extends Lambda implements Function1 {
            public final void onConfirm(@NotNull MaterialDialog it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                // The dialog is closed first, then the presenter is asked to delete the wallet.
                it.dismiss();
                AppSettingActivity.getPresenter(AppSettingActivity.this).deleteWallet("");
            }

            @Override
            public Object invoke(Object arg) {
                onConfirm((MaterialDialog) arg);
                return Unit.INSTANCE;
            }

            DeleteWalletAction() {
                super(1);
            }
        }
        dialog.positiveButton(R.string.delete_wallet, null, new DeleteWalletAction());
        dialog.negativeButton(R.string.cancel, null, DismissDialogAction.INSTANCE);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        // Every result, whatever its request code, is forwarded to the presenter, which decides
        // whether it applies.
        super.onActivityResult(requestCode, resultCode, intent);
        AppSettingPresenter appSettingPresenter = this.presenter;
        if (appSettingPresenter != null) {
            appSettingPresenter.handleActivityResult(requestCode, resultCode, intent);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
    }

    // Looks up views by id once and caches them
    public View getView(int i) {
        if (this.viewCache == null) {
            this.viewCache =  new HashMap();
        }
        // Keys are autoboxed view ids. A missing id caches null, which reads back as a miss, so
        // findViewById runs again on every call for that id.
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    /** The settings screen has no busy indicator. */
    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    @NotNull
    public Context getContext() {
        // The activity itself is the Context the view contract hands out.
        return this;
    }
}
