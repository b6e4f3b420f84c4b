/*
 * Shows a newly created mnemonic phrase as twelve numbered word views on a secure window, and
 * opens the confirm step when Continue is pressed. onCreate builds a MnemonicViewPresenter2 with
 * this activity as its view and calls init. onResult takes the phrase as a StringBuilder, splits
 * it on spaces and fills the word views. A Continue click passes the presenter's getMnemonic value
 * to the router, and onMnemonicCopied shows a toast and closes the screen. Every view lookup goes
 * through findCachedViewById.
 */
package com.alrobex.wallet.ui.createWallet.mnemonicView;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.custom.view.MnemonicTextView;
import com.alrobex.wallet.custom.view.TWButton;
import com.zoidpay.zoidpaywallet.R;

import app.navigation.MnemonicConfirmRouter;
import app.wallet.util.Toaster;

import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MnemonicViewActivity extends BaseActivity implements MnemonicView, View.OnClickListener {

    /**
     * Set in onCreate; onClick and onResume dereference it, so both rely on onCreate having run
     * first.
     */
    private MnemonicViewPresenter presenter;
    /**
     * Raw map from boxed view id to View, created on first use by findCachedViewById.
     */
    private HashMap viewCache;

    @Override
    public void onResult(@NotNull StringBuilder content) {

        String s = content.toString();
        // Splits on single spaces with no limit, so a double space yields an empty entry and
        // shifts the later words: "a  b" gives ["a", "", "b"].
        List<String> wordArray = StringsKt.split(s, new String[] {" "}, false, 0);
        // Empties the caller's builder once its text has been copied into s, so the phrase no
        // longer stays in it.
        StringsKt.clear(content);

        // The list needs at least twelve entries: with fewer, a get call throws
        // IndexOutOfBoundsException, and entries past the twelfth are ignored. Each view pairs a
        // one-based index with the word at the zero-based position.
        MnemonicTextView wordView1 = (MnemonicTextView) findCachedViewById(R.id.mnemonicWord1);
        wordView1.setIndexAndWord(1, wordArray.get(0));

        MnemonicTextView wordView2 = (MnemonicTextView) findCachedViewById(R.id.mnemonicWord2);
        wordView2.setIndexAndWord(2, wordArray.get(1));

        MnemonicTextView wordView3 = (MnemonicTextView) findCachedViewById(R.id.mnemonicWord3);
        wordView3.setIndexAndWord(3, wordArray.get(2));

        MnemonicTextView wordView4 = (MnemonicTextView) findCachedViewById(R.id.mnemonicWord4);
        wordView4.setIndexAndWord(4, wordArray.get(3));

        MnemonicTextView wordView5 = (MnemonicTextView) findCachedViewById(R.id.mnemonicWord5);
        wordView5.setIndexAndWord(5, wordArray.get(4));

        MnemonicTextView wordView6 = (MnemonicTextView) findCachedViewById(R.id.mnemonicWord6);
        wordView6.setIndexAndWord(6, wordArray.get(5));

        MnemonicTextView wordView7 = (MnemonicTextView) findCachedViewById(R.id.mnemonicWord7);
        wordView7.setIndexAndWord(7, wordArray.get(6));

        MnemonicTextView wordView8 = (MnemonicTextView) findCachedViewById(R.id.mnemonicWord8);
        wordView8.setIndexAndWord(8, wordArray.get(7));

        MnemonicTextView wordView9 = (MnemonicTextView) findCachedViewById(R.id.mnemonicWord9);
        wordView9.setIndexAndWord(9, wordArray.get(8));

        MnemonicTextView wordView10 = (MnemonicTextView) findCachedViewById(R.id.mnemonicWord10);
        wordView10.setIndexAndWord(10, wordArray.get(9));

        MnemonicTextView wordView11 = (MnemonicTextView) findCachedViewById(R.id.mnemonicWord11);
        wordView11.setIndexAndWord(11, wordArray.get(10));

        MnemonicTextView wordView12 = (MnemonicTextView) findCachedViewById(R.id.mnemonicWord12);
        wordView12.setIndexAndWord(12, wordArray.get(11));
    }

    /** The phrase is read at once; there is no busy state to show. */
    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    public void onMnemonicCopied(@NotNull String t) {

        // Shows the toast first, then finishes, so the message appears as the screen closes.
        Toaster.Companion.show(t);
        finish();
    }

    @Override
    public void onClick(@Nullable View v) {

        // A null view ends in a NullPointerException rather than being ignored.
        if (v == null)
            Intrinsics.throwNpe();

        if (Intrinsics.areEqual(v, (TWButton) findCachedViewById(R.id.btnContinue))) {

            MnemonicConfirmRouter router = new MnemonicConfirmRouter();
            // getMnemonic is nullable, and its value goes to the router as is.
            router.openMnemonicConfirm(this, presenter.getMnemonic());
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the phrase out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_mnemonic_view);

        setupToolbar(false);

        // The field is assigned before init and before the click listener is attached, so a
        // Continue click never finds it null.
        MnemonicViewPresenter2 presenterImpl = new MnemonicViewPresenter2(this);
        presenter = presenterImpl;
        presenterImpl.init();

        ((TWButton) findCachedViewById(R.id.btnContinue)).setOnClickListener(this);
    }

    @Override
    protected void onResume() {

        super.onResume();
        presenter.dispose();
    }

    @Override
    public View findCachedViewById(int id) {

        if (viewCache == null)
            viewCache = new HashMap();

        View view = (View) viewCache.get(id);

        // A null result from findViewById is stored too, but it reads back the same as a miss, so
        // that id is looked up again each time.
        if (view == null) {

            view = findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    @Override
    @NotNull
    public Context getContext() {

        return this;
    }
}
