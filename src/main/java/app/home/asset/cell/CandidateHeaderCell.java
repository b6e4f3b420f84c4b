/*
 * Binds a list header row that shows a capitalized sort label and scales on touch. Each bind
 * stores the holder, sets the label from the item's string resource and attaches a
 * ScaleTouchListener that forwards taps to the callback given at construction. A
 * TokenSortViewModel payload replaces the item first; a payload of another type leaves the label
 * untouched but still re-attaches the listener. areContentsTheSame always returns false, and
 * getChangePayload hands the new item back as the payload.
 */
package app.home.asset.cell;

import com.jaychang.srv.Updatable;
import com.jaychang.srv.kae.SimpleViewHolder;
import com.jaychang.srv.kae.SimpleCell;
import android.content.Context;
import android.widget.LinearLayout;

import com.alrobex.wallet.custom.view.FontText;
import com.zoidpay.zoidpaywallet.R;

import app.candidate.detail.TokenSortViewModel;
import app.wallet.util.ScaleTouchListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CandidateHeaderCell extends SimpleCell<TokenSortViewModel> implements Updatable {

    /**
     * Holder from the latest bind; every view lookup in this cell goes through it.
     */
    private SimpleViewHolder holder;
    @NotNull
    private ScaleTouchListener.Callback callback;

    public CandidateHeaderCell(@NotNull TokenSortViewModel item, @NotNull ScaleTouchListener.Callback callback) {
        super(item);
        this.callback = callback;
    }

    protected void onBindViewHolder(@NotNull SimpleViewHolder holder, int position, @NotNull Context context, @Nullable Object payload) {
        this.holder = holder;
        if (payload != null) {
            if (payload instanceof TokenSortViewModel) {
                setItem((TokenSortViewModel) payload);
                SimpleViewHolder viewHolder = this.holder;
                if (viewHolder == null) {
                    throw new NullPointerException();
                }
                // The label is looked up only after the payload has been passed to setItem.
                String text = context.getString(((TokenSortViewModel) getItem()).getLabelResId());
                ((FontText) viewHolder.getContainerView().findViewById(R.id.txtType)).setText(kotlin.text.StringsKt.capitalize(text));
            }
        } else if (holder == null) {
            throw new NullPointerException();
        } else {
            String text = context.getString(((TokenSortViewModel) getItem()).getLabelResId());
            ((FontText) holder.getContainerView().findViewById(R.id.txtType)).setText(kotlin.text.StringsKt.capitalize(text));
        }
        // Reads the stored holder again so the touch listener is attached on every path, including
        // both payload branches.
        SimpleViewHolder headerHolder = this.holder;
        if (headerHolder == null) {
            throw new NullPointerException();
        }
        ((LinearLayout) headerHolder.getContainerView().findViewById(R.id.containerHeader)).setOnTouchListener(new ScaleTouchListener(callback));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.item_candidate_list_header;
    }

    @Override
    public boolean areContentsTheSame(Object payload) {
        return isSameItem((TokenSortViewModel) payload);
    }

    /**
     * Returning false makes areContentsTheSame report every comparison as changed.
     */
    public boolean isSameItem(@NotNull TokenSortViewModel newItem) {
        return false;
    }

    @Override
    public Object getChangePayload(Object payload) {
        prepareItem((TokenSortViewModel) payload);
        return payload;
    }

    @NotNull
    public Object prepareItem(@NotNull TokenSortViewModel newItem) {
        return newItem;
    }
}
