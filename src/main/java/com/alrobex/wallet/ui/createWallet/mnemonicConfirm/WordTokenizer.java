package com.alrobex.wallet.ui.createWallet.mnemonicConfirm;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

/**
 * Tokenizer for MultiAutoCompleteTextView that treats a single space as the only word separator.
 */
public class WordTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    @Override
    public int findTokenStart(CharSequence text, int cursor) {

        // Returns the index just after the nearest space before the cursor, or 0 if there is none.
        // For example, "apple ban" with the cursor at 9 gives 6.
        int index;

        // Start from current cursor and start search backwards
        for (index = cursor; index > 0; index--) {
            // If we find a word end space
            if (text.charAt(index - 1) == ' ') {
                break;

            }
        }

        for (; index < cursor && text.charAt(index) == ' '; index++);

        return index;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {

        final int length = text.length();
        // Returns the index of the first space at or after the cursor, or the text length if there
        // is none. For example, "apple ban" from cursor 0 gives 5.
        int index;

        // Start from current cursor and search forward
        for (index = cursor; index < length; index++) {
            // If we find a word end space
            if (text.charAt(index) == ' ') {
                break;

            }
        }

        return index;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {

        int index;

        // Start at end and search backwards for word end space
        for (index = text.length(); index > 0 && text.charAt(index - 1) == ' ';
             index--);

        // Return word end space if found
        if (index > 0 && text.charAt(index - 1) == ' ')
            return text;

        else {

            // Add word end space and return modified text
            if (text instanceof Spanned) {

                // The copied spans keep their original range, so the appended space carries none
                // of them.
                final SpannableString sp = new SpannableString(text + " ");
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
                return sp;

            } else
                return text + " ";
        }
    }
}
