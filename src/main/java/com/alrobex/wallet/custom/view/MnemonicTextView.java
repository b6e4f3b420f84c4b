/*
 * Compound view showing one numbered word, built from an inflated layout with an index label and a
 * word label. The labels are only inflated when an AttributeSet is supplied and the view is not in
 * the editor preview. The setters and getMnemonicText work on those labels, so they depend on that
 * inflation. setIndexAndWord writes the index as "n." plus the word; setMnemonicWord and
 * getMnemonicText change or read only the word. The anchor value is only stored and returned.
 */
package com.alrobex.wallet.custom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.zoidpay.zoidpaywallet.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MnemonicTextView extends LinearLayout {

    @NotNull
    public FontText txtIndex;
    @NotNull
    public FontText txtWord;
    private int anchor;

    /**
     * Bit 2 of mask replaces the attributes with null and bit 4 replaces the style argument with
     * 0, e.g. mask 4 keeps attributeSet and uses style 0.
     */
    public MnemonicTextView(Context context, AttributeSet attributeSet, int i, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : i);
    }

    @NotNull
    public final FontText getTxtIndex() {
        return this.txtIndex;
    }

    public final void setTxtIndex(@NotNull FontText fontText) {
        this.txtIndex = fontText;
    }

    @NotNull
    public final FontText getTxtWord() {
        return this.txtWord;
    }

    public final void setTxtWord(@NotNull FontText fontText) {
        this.txtWord = fontText;
    }

    public final int getAnchor() {
        return this.anchor;
    }

    public final void setAnchor(int i) {
        this.anchor = i;
    }

    public MnemonicTextView(@NotNull Context ctx, @Nullable AttributeSet attributeSet, int i) {
        super(ctx, attributeSet, i);
        // Without attributes initViews is skipped and neither label is assigned.
        if (attributeSet != null) {
            initViews(attributeSet);
        }
    }

    public final void initViews(@NotNull AttributeSet attributeSet) {
        // In the layout editor preview nothing is inflated.
        if (isInEditMode()) {
            return;
        }
        // Attaches the layout to this LinearLayout, so the two labels are found among its
        // descendants.
        View.inflate(getContext(), R.layout.view_mnemonic_word, this);
        View indexView = findViewById(R.id.mnemonicViewTxt1);
        txtIndex = (FontText) indexView;
        View wordView = findViewById(R.id.mnemonicViewTxt2);
        txtWord = (FontText) wordView;
        TextView indexText = txtIndex;
        // Both labels start blank until setIndexAndWord or setMnemonicWord fills them.
        indexText.setText("");
        TextView wordText = txtWord;
        wordText.setText("");
    }

    @SuppressLint({"SetTextI18n"})
    public final void setIndexAndWord(int i, @NotNull String mnemonicWord) {
        TextView indexText = txtIndex;
        StringBuilder sb = new StringBuilder();
        // E.g. i = 3 gives the label text "3.".
        sb.append(i);
        sb.append('.');
        indexText.setText(sb.toString());
        TextView wordText = txtWord;
        wordText.setText(mnemonicWord);
    }

    @NotNull
    public final String getMnemonicText() {
        // Reads the word label's current text, whether it was set with an index or alone.
        AppCompatTextView appCompatTextView = txtWord;
        return appCompatTextView.getText().toString();
    }

    public final void setMnemonicWord(@NotNull String mnemonicWord) {
        TextView wordText = txtWord;
        wordText.setText(mnemonicWord);
    }

    public MnemonicTextView(@NotNull Context ctx, @Nullable AttributeSet attrs) {
        // Mask 4 keeps attrs and passes style 0 to the three-argument constructor.
        this(ctx, attrs, 0, 4, null);
    }
}
