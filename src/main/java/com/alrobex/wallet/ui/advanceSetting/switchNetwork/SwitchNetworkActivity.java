/*
 * Lets the user pick the production or development network and, after confirming in a dialog,
 * stores the choice and goes back to the splash screen. networkType holds the pending choice. It
 * is loaded from preferences in onCreate, changed only in memory by the row taps, and written back
 * only when the dialog's confirm button runs applyNetworkSwitch. refreshSelectionIcons redraws the
 * check marks from networkType after each tap and on every resume.
 */
package com.alrobex.wallet.ui.advanceSetting.switchNetwork;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.custom.view.FontText;
import com.alrobex.wallet.service.networkApi.tomoblackRestful.TomoBlackApi;
import com.zoidpay.zoidpaywallet.R;

import app.navigation.SplashNavigator;
import app.wallet.util.AppConstants;
import app.wallet.util.AppPreferences;
import app.wallet.util.ScaleTouchListener;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Arrays;
import java.util.HashMap;

import kotlin.Unit;

import org.jetbrains.annotations.Nullable;

public final class SwitchNetworkActivity extends BaseActivity {
    private HashMap viewCache;
    /**
     * If this is null, no check mark is shown and the dialog names the network as unknown.
     */
    private AppConstants.Environment2 networkType;

    private final String getNetworkName() {
        String string;
        AppConstants.Environment2 environment = this.networkType;
        if (environment != null) {
            // Only PRODUCT and DEVELOP have names, and any other value, like null, falls through
            // to the unknown string.
            switch (environment) {
                case PRODUCT:
                    string = getString(R.string.Product);
                    return string;
                case DEVELOP:
                    string = getString(R.string.development);
                    return string;
                default:
                    break;
            }
        }
        string = getString(R.string.unknown);
        return string;
    }

    private final void showSwitchConfirmDialog() {
        MaterialDialog materialDialog = new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR());
        materialDialog.title(Integer.valueOf((int) R.string.switch_network), null);
        String string = getString(R.string.switch_network_msg);
        Object[] formatArgs = {getNetworkName()};
        // The format string gets the pending network name, for example the development label after
        // the development row was tapped.
        String format = String.format(string, Arrays.copyOf(formatArgs, formatArgs.length));
        materialDialog.message(null, format, null);
        // Confirming is the only path that stores the choice, and cancel leaves preferences as
        // they were.
        materialDialog.positiveButton(Integer.valueOf((int) R.string.switch_network), null, it -> {
            applyNetworkSwitch();
            return Unit.INSTANCE;
        });
        materialDialog.negativeButton(Integer.valueOf((int) R.string.cancel), null, DismissDialogAction.INSTANCE);
        materialDialog.show();
    }

    private final void selectDevelopment() {
        this.networkType = AppConstants.Environment2.DEVELOP;
        refreshSelectionIcons();
    }

    private final void selectProduction() {
        this.networkType = AppConstants.Environment2.PRODUCT;
        refreshSelectionIcons();
    }

    // Stores the chosen network and restarts the app on it.
    private final void applyNetworkSwitch() {
        // The token unregistration is fire-and-forget: errors become an empty JSON object, so the
        // subscribe without an error handler never sees a failure, and the switch does not wait
        // for the call.
        new TomoBlackApi().unRegisterFCMToken("").onErrorReturn(EmptyJsonOnErrorMapper.INSTANCE).subscribe();
        AppConstants.Environment2 environment = this.networkType;
        if (environment != null) {
            AppPreferences preferences = AppPreferences.Companion.init(this);
            // Stored as the application mode, which onCreate reads back through getApplicationMode
            // on the next visit.
            preferences.setApplicationMode(environment);
            if (environment == AppConstants.Environment2.DEVELOP) {
                SharedPreferences.Editor edit = preferences.getPreferences().edit();
                if (edit != null) {
                    // Choosing development also sets show_test_net_alert to true, and apply writes
                    // it asynchronously. Choosing production leaves that flag as it was.
                    SharedPreferences.Editor putBoolean = edit.putBoolean("show_test_net_alert", true);
                    if (putBoolean != null) {
                        putBoolean.apply();
                    }
                }
            }
        }
        // The splash screen opens even when networkType is null and nothing was stored.
        SplashNavigator.launcher.openSplash(this);
    }

    private final void refreshSelectionIcons() {
        int productionId = R.id.imgProduction;
        ImageView productionIcon = (ImageView) findCachedViewById(productionId);
        // 8 is View.GONE. Both marks are hidden first, so at most one is visible afterwards.
        productionIcon.setVisibility(8);
        int developmentId = R.id.imgDevelopment;
        ImageView developmentIcon = (ImageView) findCachedViewById(developmentId);
        developmentIcon.setVisibility(8);
        AppConstants.Environment2 environment = this.networkType;
        if (environment != null) {
            if (environment == AppConstants.Environment2.PRODUCT) {
                ImageView selectedIcon = (ImageView) findCachedViewById(productionId);
                // 0 is View.VISIBLE.
                selectedIcon.setVisibility(0);
            } else if (environment == AppConstants.Environment2.DEVELOP) {
                ImageView selectedIcon = (ImageView) findCachedViewById(developmentId);
                selectedIcon.setVisibility(0);
            }
        }
    }

    @Override
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // Null lookups are cached but treated as misses, so they are looked up again.
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_switch_network);
        setupToolbar(false);
        // Starts from the stored mode, so the current network is the one marked once onResume
        // draws the icons.
        this.networkType = AppPreferences.Companion.init(this).getApplicationMode();
        ((LinearLayout) findCachedViewById(R.id.layoutProduction)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                selectProduction();
            }
        });
        ((LinearLayout) findCachedViewById(R.id.layoutDevelopment)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                selectDevelopment();
            }
        });
        ((FontText) findCachedViewById(R.id.btnSwitchNetwork)).setOnTouchListener(new ScaleTouchListener(new ScaleTouchListener.Callback() {
            @Override
            public void onTapped(@Nullable View view) {
                showSwitchConfirmDialog();
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate as well, so the first selection is drawn here, and it is drawn again
        // on every return to the screen.
        refreshSelectionIcons();
    }
}
