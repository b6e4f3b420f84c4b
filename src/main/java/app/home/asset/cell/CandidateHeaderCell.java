package app.home.asset.cell;

import android.content.Context;
import android.widget.LinearLayout;

import com.alrobex.wallet.custom.view.FontText;
import com.zoidpay.zoidpaywallet.R;

import app.candidate.detail.TokenSortViewModel;
import app.wallet.util.ScaleTouchListener;
import app.res.ResourceIds;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Header cell that shows the sort label and forwards header taps to the callback given at
 * construction.
 */
public final class CandidateHeaderCell extends com.jaychang.srv.p.a<TokenSortViewModel> implements com.jaychang.srv.l_2 {

    private com.jaychang.srv.p.b holder;
    @NotNull
    private ScaleTouchListener.Callback callback;

    public CandidateHeaderCell(@NotNull TokenSortViewModel item, @NotNull ScaleTouchListener.Callback callback) {
        super(item);
        this.callback = callback;
    }

    /**
     * The label is set for a null payload or a TokenSortViewModel payload. Other payloads leave
     * the text as it is but still get the touch listener.
     */
    protected void i(@NotNull com.jaychang.srv.p.b holder, int position, @NotNull Context context, @Nullable Object payload) {
        this.holder = holder;
        if (payload != null) {
            if (payload instanceof TokenSortViewModel) {
                l((TokenSortViewModel) payload);
                com.jaychang.srv.p.b viewHolder = this.holder;
                if (viewHolder == null) {
                    throw new NullPointerException();
                }
                // The label is looked up only after the payload has been passed to l.
                String text = context.getString(((TokenSortViewModel) c()).getLabelResId());
                ((FontText) viewHolder.a().findViewById(ResourceIds.txtType)).setText(kotlin.h0.k_2.s(text));
            }
        } else if (holder == null) {
            throw new NullPointerException();
        } else {
            String text = context.getString(((TokenSortViewModel) c()).getLabelResId());
            ((FontText) holder.a().findViewById(ResourceIds.txtType)).setText(kotlin.h0.k_2.s(text));
        }
        // The touch listener is set on every bind and replaces any earlier one.
        com.jaychang.srv.p.b headerHolder = this.holder;
        if (headerHolder == null) {
            throw new NullPointerException();
        }
        ((LinearLayout) headerHolder.a().findViewById(ResourceIds.containerHeader)).setOnTouchListener(new ScaleTouchListener(callback));
    }

    @Override
    protected int e() {
        return R.layout.item_candidate_list_header;
    }

    @Override
    public boolean b(Object payload) {
        return isSameItem((TokenSortViewModel) payload);
    }

    public boolean isSameItem(@NotNull TokenSortViewModel newItem) {
        // Reports false for every item.
        return false;
    }

    @Override
    public Object a(Object payload) {
        prepareItem((TokenSortViewModel) payload);
        return payload;
    }

    @NotNull
    public Object prepareItem(@NotNull TokenSortViewModel newItem) {
        return newItem;
    }
}
