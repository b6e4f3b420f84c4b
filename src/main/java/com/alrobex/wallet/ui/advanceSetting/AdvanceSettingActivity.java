/*
 * Shows the advanced settings screen. Its only wired action opens the network switch screen when
 * the switch-network row is tapped.
 */
package com.alrobex.wallet.ui.advanceSetting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alrobex.wallet.base.BaseActivity;
import com.zoidpay.zoidpaywallet.R;

import app.navigation.AdvanceSettingNavigator;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public final class AdvanceSettingActivity extends BaseActivity {
    /**
     * Map from view id to view, created on the first lookup.
     */
    private HashMap viewCache;

    @Override
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A null result is cached but still counts as a miss, so findViewById runs again for ids
        // that are not in the layout.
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
        setContentView(R.layout.activity_advance_setting);
        setupToolbar(false);
        ((LinearLayout) findCachedViewById(R.id.layoutSwitchNetwork)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Passes the activity itself, not the anonymous listener, to the navigator.
                AdvanceSettingNavigator.launcher.openSwitchNetwork(AdvanceSettingActivity.this);
            }
        });
    }
}
