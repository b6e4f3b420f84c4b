/*
 * Hosts the import form and serves as the view that the presenter drives. The activity forwards
 * the chosen kind, every text change and the import tap to the presenter. The presenter answers
 * through the view methods below: loading state, warnings, button state, input masking, the
 * derived address and success. The presenter is created after the loading dialog, and init runs
 * only after all listeners are attached, so the first reset it triggers already reaches the text
 * watcher. Rx subscriptions started by the presenter come back through addDisposable and are
 * cancelled when the activity is destroyed.
 */
package com.alrobex.wallet.ui.importWallet;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.custom.view.LoadingDialog;
import com.zoidpay.zoidpaywallet.R;

import app.navigation.AccountDetailNavigator;
import app.navigation.CreateWalletRouter;
import app.navigation.HomeRouter;
import app.wallet.interact.WalletInteract;
import app.wallet.util.Toaster;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Import by recovery phrase, private key or address. Started by ImportWalletRouter; with
 * "includeCreateWallet" the screen also offers to create a new wallet instead.
 */
public final class ImportWalletActivity extends BaseActivity implements ImportWalletFlowView, LoadingDialog.DismissListener {
    /**
     * Collects the presenter's background import subscriptions; disposing it in onDestroy drops
     * results that would arrive after the screen is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private ImportWalletView presenter;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The phrase or key must stay out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_import_wallet);
        setupToolbar(true);
        dialog = new LoadingDialog(this, this);
        // Needs this activity ready as a context, since the presenter builds its signer from
        // getContext in its constructor.
        presenter = new ImportWalletPresenter(this);

        ((RadioGroup) findViewById(R.id.rgImportType)).setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbImportPrivateKey) {
                // Switching kind resets the input: the presenter clears it through
                // showPasswordState, which fires the text watcher with an empty string and
                // disables the import button.
                presenter.showErrorCode(ImportWalletPresenter.TYPE_PRIVATE_KEY);
            } else if (checkedId == R.id.rbImportAddress) {
                presenter.showErrorCode(ImportWalletPresenter.TYPE_ADDRESS);
            } else {
                presenter.showErrorCode(ImportWalletPresenter.TYPE_PHRASE);
            }
        });
        ((EditText) findViewById(R.id.edtImport)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Each keystroke revalidates the whole text, so the import button follows the
                // current input.
                presenter.showMessage(text.toString());
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });
        findViewById(R.id.btnImport).setOnClickListener(v ->
                presenter.showError(((EditText) findViewById(R.id.edtImport)).getText().toString()));
        View createWallet = findViewById(R.id.btnCreateWallet);
        if (getIntent().getBooleanExtra("includeCreateWallet", false)) {
            createWallet.setOnClickListener(v -> {
                new CreateWalletRouter().openCreateWallet(this);
                // Finishing here keeps back navigation from returning to the import screen once
                // the create flow has opened.
                finish();
            });
        } else {
            createWallet.setVisibility(View.GONE);
        }
        // init selects the phrase kind, which clears the field and shows it unmasked.
        presenter.init();
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        presenter.close();
        super.onDestroy();
    }

    @Override
    @NotNull
    public Context getContext() {
        return this;
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            // True shows the dialog for the whole derivation and save; each result path in the
            // presenter sets it back to false.
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        dialog.dismiss();
    }

    /** Whether the typed text can be imported. */
    @Override
    public void onResult(Boolean valid) {
        findViewById(R.id.btnImport).setEnabled(valid);
    }

    /** Sets the input; state false masks it. */
    @Override
    public void showPasswordState(@NotNull String value, boolean state) {
        EditText input = findViewById(R.id.edtImport);
        // The input type is set before setText so the new text takes the new masking; the
        // multi-line flag stays on in both states.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | (state ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // Replacing the text fires the text watcher, so the presenter validates the new value at
        // once.
        input.setText(value);
    }

    @Override
    public void showWalletImported(@NotNull String value, @Nullable String extra) {
        Toaster.Companion.show(getString(R.string.wallet_imported));
        // The only wallet opens home; another one opens its account detail, as after creating one.
        if (new WalletInteract(null).getAllWallets(false).size() == 1) {
            HomeRouter.Companion.openHome(this);
        } else {
            // value is the imported wallet's address, which selects the account detail to open.
            AccountDetailNavigator.navigator.openAccountDetail(this, value, false, true);
        }
        finish();
    }

    @Override
    public void showAddress(@NotNull String address) {
        TextView addressView = findViewById(R.id.txtImportAddress);
        addressView.setText(address);
        addressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showWarning(@Nullable String warning) {
        TextView errorView = findViewById(R.id.txtImportError);
        errorView.setText(warning);
        // Null or an empty string hides the error line, which is how the presenter clears a
        // warning before each check.
        errorView.setVisibility(warning == null || warning.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void addDisposable(@NotNull Disposable disposable) {
        disposables.add(disposable);
    }
}
