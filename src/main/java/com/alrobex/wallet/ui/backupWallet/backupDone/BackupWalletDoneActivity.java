/*
 * Shows the address of the wallet that was just backed up. Both the Done button and the back key
 * lead to HomeRouter.openHome rather than back to the previous backup step.
 */
package com.alrobex.wallet.ui.backupWallet.backupDone;

import android.os.Bundle;
import android.widget.TextView;

import com.alrobex.wallet.base.BaseActivity;
import com.zoidpay.zoidpaywallet.R;

import app.navigation.HomeRouter;

import org.jetbrains.annotations.Nullable;

/**
 * Tells that the wallet under the "address" extra is backed up; Done goes home.
 */
public final class BackupWalletDoneActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_wallet_done);
        String address = getIntent().getStringExtra("address");
        ((TextView) findViewById(R.id.txtBackupDoneAddress)).setText(address);
        findViewById(R.id.btnBackupDone).setOnClickListener(view -> HomeRouter.Companion.openHome(this));
    }

    /**
     * super is not called, so back does not do its default finish-and-return; it opens home as
     * Done does.
     */
    @Override
    public void onBackPressed() {
        HomeRouter.Companion.openHome(this);
    }
}
