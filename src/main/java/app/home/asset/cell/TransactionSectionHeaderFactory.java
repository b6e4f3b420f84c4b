/*
 * Builds sticky date headers for a sectioned list of TransactionModel entries. Consecutive items
 * share a section when DateUtils.formatDateLong gives the same string for their timestamps, and
 * each header shows that string. The timestamp goes to the formatter unchanged, unlike the
 * saved-item headers, which divide by 1000 first.
 */
package app.home.asset.cell;

import com.jaychang.srv.decoration.SimpleSectionHeaderProvider;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alrobex.wallet.model.pojo.transaction.TransactionModel;
import com.zoidpay.zoidpaywallet.R;

import app.wallet.util.DateUtils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class TransactionSectionHeaderFactory extends SimpleSectionHeaderProvider<TransactionModel> {

    @NotNull
    private Context context;

    public TransactionSectionHeaderFactory(@NotNull Context context) {
        this.context = context;
    }

    @NotNull
    @Override
    public View getSectionHeaderView(@NotNull TransactionModel item, int position) {
        // A new view with no parent is inflated from the stored Context on every call, and none is
        // reused.
        View view = View.inflate(context, R.layout.cell_transaction_section_header, null);
        TextView txtTransactionDate = view.findViewById(R.id.txtTransactionDate);
        txtTransactionDate.setText(DateUtils.Companion.formatDateLong(item.getTimestamp()));
        return view;
    }

    @Override
    public boolean isSameSection(@NotNull TransactionModel item, @NotNull TransactionModel nextItem) {
        // Only the formatted strings are compared, so any two timestamps that format alike fall
        // under one header whatever their exact values.
        return Objects.equals(DateUtils.Companion.formatDateLong(item.getTimestamp()), DateUtils.Companion.formatDateLong(nextItem.getTimestamp()));
    }

    @Override
    public boolean isSticky() {
        return true;
    }

    /**
     * No extra space is added above any header.
     */
    @Override
    public int getSectionHeaderMarginTop(@NotNull TransactionModel item, int position) {
        return 0;
    }
}
