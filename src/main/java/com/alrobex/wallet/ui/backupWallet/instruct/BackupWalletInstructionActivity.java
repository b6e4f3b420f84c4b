/*
 * Explains the wallet backup step and chooses its wording from a single boolean. setupViews
 * attaches the Next button listener, then creates the presenter and calls init. Taps on Next and
 * every activity result are forwarded to the presenter. A Boolean from onResult sets four labels
 * together to one of two text sets.
 */
package com.alrobex.wallet.ui.backupWallet.instruct;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.wallet.util.ScaleTouchListener;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.custom.view.FontText;
import com.alrobex.wallet.custom.view.TWButton;
import com.zoidpay.zoidpaywallet.R;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BackupWalletInstructionActivity extends BaseActivity implements BackupWalletInstructionView {
    private BackupWalletInstructionPresenter presenter;
    private HashMap viewCache;

    /**
     * Static bridge so the anonymous touch callback can reach the private notifyNextClicked.
     */
    public static final void onNextClicked(BackupWalletInstructionActivity backupWalletInstructionActivity) {
        backupWalletInstructionActivity.notifyNextClicked();
    }

    private final void notifyNextClicked() {
        // The field is used without a null check; it is set in setupViews, which onCreate runs
        // before any tap can arrive.
        BackupWalletInstructionPresenter backupWalletInstructionPresenter = this.presenter;
        backupWalletInstructionPresenter.proceedToNext();
    }

    private final void setupViews() {
        ((TWButton) findCachedViewById(R.id.btnNext)).setOnTouchListener(new ScaleTouchListener(new ScaleTouchListener.Callback() {
            @Override
            public void onTapped(@Nullable View view) {
                BackupWalletInstructionActivity.onNextClicked(BackupWalletInstructionActivity.this);
            }
        }));
        // The button listener is attached before the presenter exists, which holds because the
        // listener only reads the field when tapped.
        this.presenter = new BackupWalletPresenter(this);
        BackupWalletInstructionPresenter backupWalletInstructionPresenter = this.presenter;
        backupWalletInstructionPresenter.init();
    }

    @Override
    public void onResult(Boolean data) {
        // The Boolean is unboxed when passed on, so a null result throws a NullPointerException.
        updateInstructionText(data);
    }

    /** The wording is chosen at once; there is no busy state to show. */
    @Override
    public void setLoading(boolean loading) {
    }

    /**
     * true picks the first resource of each pair (instruct_3, you_will_use_that_to_write_down,
     * maybe_your_recovery_phrase_3, anyone_with_a_copy) and false picks the other, so all four
     * labels always come from the same set.
     */
    public void updateInstructionText(boolean isSkip) {
        TextView txt2 = (FontText) findCachedViewById(R.id.txt2);
        txt2.setText(getString(isSkip ? R.string.instruct_3 : R.string.instruct_3_1));
        TextView txt3 = (FontText) findCachedViewById(R.id.txt3);
        txt3.setText(getString(isSkip ? R.string.you_will_use_that_to_write_down : R.string.you_will_use_that_to_write_down_2));
        TextView txt4 = (FontText) findCachedViewById(R.id.txt4);
        txt4.setText(getString(isSkip ? R.string.maybe_your_recovery_phrase_3 : R.string.maybe_your_recovery_phrase_2));
        TextView txt5 = (FontText) findCachedViewById(R.id.txt5);
        txt5.setText(getString(isSkip ? R.string.anyone_with_a_copy : R.string.anyone_with_a_copy_2));
    }

    @Override
    @NotNull
    public Context getContext() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is passed on whatever its request code; Android delivers it only after
        // onCreate, so the presenter is already set.
        BackupWalletInstructionPresenter backupWalletInstructionPresenter = this.presenter;
        backupWalletInstructionPresenter.handleActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_wallet_backup_instruction);
        setupToolbar(false);
        setupViews();
    }

    @Override
    public View findCachedViewById(int id) {
        // Same lazy id-to-view cache as the other screens: a miss calls findViewById and stores
        // the result, null included.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
