/*
 * Builds sticky date headers for a sectioned list of SavedItem entries. Consecutive items share a
 * section while their dateAdded values give the same string after being divided by 1000 and passed
 * through DateUtils.formatDateLong, and each header shows that string. The Context given to the
 * constructor is kept and used to inflate every header view, and no extra top margin is added.
 */
package app.home.asset.cell;

import com.jaychang.srv.decoration.SimpleSectionHeaderProvider;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.data.saved.SavedItem;
import app.wallet.util.DateUtils;

import com.zoidpay.zoidpaywallet.R;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class SavedItemSectionHeaderFactory extends SimpleSectionHeaderProvider<SavedItem> {

    @NotNull
    private Context context;

    public SavedItemSectionHeaderFactory(@NotNull Context context) {
        this.context = context;
    }

    @NotNull
    @Override
    public View getSectionHeaderView(@NotNull SavedItem item, int position) {
        // A new header view is inflated with no parent on every call, and nothing is cached
        // between calls.
        View view = View.inflate(context, R.layout.cell_saved_item_section_header, null);
        TextView txtTransactionDate = view.findViewById(R.id.txtTransactionDate);
        txtTransactionDate.setText(DateUtils.Companion.formatDateLong(item.getDateAdded() / 1000));
        return view;
    }

    @Override
    public boolean isSameSection(@NotNull SavedItem item, @NotNull SavedItem nextItem) {
        // Grouping follows the formatted text only, so two items whose values differ but format
        // alike share one header.
        return Objects.equals(DateUtils.Companion.formatDateLong(item.getDateAdded() / 1000), DateUtils.Companion.formatDateLong(nextItem.getDateAdded() / 1000));
    }

    @Override
    public boolean isSticky() {
        return true;
    }

    @Override
    public int getSectionHeaderMarginTop(@NotNull SavedItem item, int position) {
        return 0;
    }
}
