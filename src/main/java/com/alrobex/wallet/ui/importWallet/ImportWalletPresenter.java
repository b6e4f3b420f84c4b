/*
 * Validation and import both work on normalized text and on the kind stored in type, so
 * showErrorCode must run before the first check; init does this with the phrase kind. The signer
 * turns a phrase or private key into a wallet on an IO thread, and the result is saved through
 * WalletInteract under a generated name; an address is saved directly. Each path that shows the
 * loading dialog ends by hiding it, either in the derivation error handler or in the save
 * callback. On success the save callback also logs one analytics event for the kind used.
 */
package com.alrobex.wallet.ui.importWallet;

import android.content.Context;

import com.alrobex.wallet.base.contract.Repository;
import com.alrobex.wallet.custom.exception.WalletAlreadyExistedException;
import com.alrobex.wallet.model.pojo.wallet.TomoWallet;
import com.amplitude.api.AmplitudeClient;
import com.weldazo.w3jl.entity.W3JLWallet;
import com.zoidpay.zoidpaywallet.R;

import app.analytics.events.EventNames;
import app.chain.service.MessageSigner;
import app.chain.service.MessageSignerBuilder;
import app.eth.util.KeyValidator;
import app.wallet.interact.WalletInteract;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.web3j.crypto.MnemonicUtils;

/**
 * Imports a wallet from a recovery phrase, a private key or an address (watch-only).
 * showErrorCode picks the kind (0 phrase, 1 private key, 2 address), which also names the error
 * shown for an invalid input; showMessage checks the text as it is typed; showError imports it.
 */
public final class ImportWalletPresenter implements ImportWalletView {
    public static final int TYPE_PHRASE = 0;
    public static final int TYPE_PRIVATE_KEY = 1;
    public static final int TYPE_ADDRESS = 2;

    @NotNull
    private final ImportWalletFlowView view;
    private final MessageSigner walletCreator;
    private final WalletInteract walletRepository = new WalletInteract(null);
    /**
     * Stays until showErrorCode changes it; normalize calls, isValid and invalidInputMessage all
     * depend on it.
     */
    private int type = TYPE_PHRASE;

    public ImportWalletPresenter(@NotNull ImportWalletFlowView view) {
        this.view = view;
        this.walletCreator = new MessageSignerBuilder().setContext(view.getContext()).buildSigner();
    }

    private static String normalize(String input, int type) {
        String text = input.trim();
        if (type == TYPE_PHRASE) {
            // A phrase is trimmed, lowercased with the root locale and has each run of whitespace
            // collapsed to one space, e.g. "  Abandon   ABILITY\n able " becomes "abandon ability
            // able".
            return text.toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        }
        // A private key loses whatever prefix stripHexPrefix removes; an address is only trimmed.
        return type == TYPE_PRIVATE_KEY ? KeyValidator.INSTANCE.stripHexPrefix(text) : text;
    }

    private boolean isValid(String text) {
        switch (type) {
            case TYPE_PHRASE:
                // Empty text is rejected before the web3j mnemonic check, which tests the words
                // against the BIP-39 word list and its checksum.
                return !text.isEmpty() && MnemonicUtils.validateMnemonic(text);
            case TYPE_PRIVATE_KEY:
                return KeyValidator.INSTANCE.isValidPrivateKey(text);
            // Any code other than phrase or private key is checked as an address.
            default:
                return KeyValidator.INSTANCE.isValidAddress(text);
        }
    }

    private int invalidInputMessage() {
        switch (type) {
            case TYPE_PHRASE:
                return R.string.invalid_recovery_phrase;
            case TYPE_PRIVATE_KEY:
                return R.string.invalid_private_key;
            default:
                return R.string.invalid_wallet_address;
        }
    }

    /** "Wallet N", N being one more than the wallets stored, as for a created wallet. */
    private String nextWalletName() {
        Context context = view.getContext();
        int walletCount = walletRepository.getAllWallets(false).size();
        // The count is taken when the name is built, e.g. two stored wallets give the number 3
        // after the capitalized wallet string.
        return StringsKt.capitalize(context.getString(R.string.wallet)) + ' ' + (walletCount + 1);
    }

    private Repository.Callback<TomoWallet> saveCallback(final String event) {
        return new Repository.Callback<TomoWallet>() {
            @Override
            public void onSuccess(TomoWallet wallet) {
                view.setLoading(false);
                AmplitudeClient amplitude = EventNames.Companion.getAmplitude();
                if (amplitude != null) {
                    // The event is logged only when an analytics client is present; the import has
                    // succeeded either way.
                    amplitude.logEvent(event);
                }
                view.showWalletImported(wallet.getAddress(), wallet.getWalletName());
            }

            @Override
            public void onError(@NotNull Exception error) {
                view.setLoading(false);
                if (error instanceof WalletAlreadyExistedException) {
                    // A duplicate wallet gets its own message; any other error shows its localized
                    // message, and a null message hides the warning line.
                    view.showWarning(view.getContext().getString(R.string.wallet_already_exists));
                } else {
                    view.showWarning(error.getLocalizedMessage());
                }
            }
        };
    }

    private void importFromSource(Single<W3JLWallet> derivation, final String event) {
        // Derivation runs on an IO thread, and its result comes back on the main thread, where the
        // view is updated and the save starts.
        Disposable disposable = derivation.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(wallet -> {
                    // The derived address is shown before the save finishes.
                    view.showAddress(wallet.getAddress());
                    // The user holds the phrase or key already, so the wallet counts as backed up.
                    walletRepository.importWalletFromSource(wallet, nextWalletName(), true, true, saveCallback(event));
                }, error -> {
                    view.setLoading(false);
                    // A derivation failure is reported as invalid input of the current kind, not
                    // with the error's own text.
                    view.showWarning(view.getContext().getString(invalidInputMessage()));
                });
        // Registered with the view so that the activity's onDestroy cancels an unfinished
        // derivation.
        view.addDisposable(disposable);
    }

    @Override
    public void showErrorCode(int code) {
        type = code;
        // Clears the warning, empties and re-masks the field and disables import, so no text
        // checked under the old kind remains.
        view.showWarning(null);
        // A private key is typed masked; a phrase or an address in clear.
        view.showPasswordState("", code != TYPE_PRIVATE_KEY);
        view.onResult(false);
    }

    @Override
    public void showMessage(@NotNull String input) {
        view.showWarning(null);
        // Only toggles the import button; an invalid text shows no message until showError runs.
        view.onResult(isValid(normalize(input, type)));
    }

    @Override
    public void showError(@NotNull String input) {
        String text = normalize(input, type);
        // Validation is repeated here so that an invalid text gets a warning and never reaches
        // derivation or saving.
        if (!isValid(text)) {
            view.showWarning(view.getContext().getString(invalidInputMessage()));
            return;
        }
        view.setLoading(true);
        switch (type) {
            case TYPE_PHRASE:
                Single<W3JLWallet> derivation;
                try {
                    // Building the mnemonic derivation can throw before any subscription; that
                    // case is reported like invalid input, and the loading dialog is closed.
                    derivation = walletCreator.createWalletFromMnemonic(text, null);
                } catch (Exception error) {
                    view.setLoading(false);
                    view.showWarning(view.getContext().getString(invalidInputMessage()));
                    return;
                }
                importFromSource(derivation, EventNames.Companion.getImportMnemonic());
                break;
            case TYPE_PRIVATE_KEY:
                importFromSource(walletCreator.createWalletFromPrivateKey(text, null), EventNames.Companion.getImportPrivatekey());
                break;
            default:
                view.showAddress(text);
                // An address needs no derivation: it is shown and saved at once, and the save
                // callback ends the loading state.
                walletRepository.importWallet(text, nextWalletName(), saveCallback(EventNames.Companion.getImportAddress()));
                break;
        }
    }

    @Override
    public void init() {
        // Starts in phrase mode, the same kind that type is given when it is declared.
        showErrorCode(TYPE_PHRASE);
    }

    @Override
    public void close() {
    }

    @Override
    public void dispose() {
    }
}
