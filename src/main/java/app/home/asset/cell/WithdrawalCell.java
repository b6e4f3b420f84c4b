package app.home.asset.cell;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.alrobex.wallet.custom.view.FontText;
import com.zoidpay.zoidpaywallet.R;

import app.candidate.detail.WithdrawItemViewModel;
import app.wallet.util.ScaleTouchListener;
import app.res.ResourceIds;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Row cell for one withdrawal, showing its amount, status label and status color; taps go to the
 * listener given at construction.
 */
public final class WithdrawalCell extends com.jaychang.srv.p.a<WithdrawItemViewModel> implements com.jaychang.srv.l_2 {

    public interface ItemClickListener {
        void onItemClick(@NotNull WithdrawItemViewModel item);
    }

    private com.jaychang.srv.p.b holder;
    @NotNull
    private WithdrawalCell.ItemClickListener callback;

    public WithdrawalCell(@NotNull WithdrawItemViewModel item, @NotNull WithdrawalCell.ItemClickListener callback) {
        super(item);
        this.callback = callback;
    }

    /**
     * Must run after i has stored the holder; otherwise it throws NullPointerException.
     */
    private final void bindContent(final Context context) {
        com.jaychang.srv.p.b viewHolder = holder;
        if (viewHolder == null) {
            throw new NullPointerException();
        }
        ((FontText) viewHolder.a().findViewById(ResourceIds.txtAmount)).setText(((WithdrawItemViewModel) c()).getCapacityText());
        ((FontText) viewHolder.a().findViewById(ResourceIds.txtStatus)).setText(((WithdrawItemViewModel) c()).getStatusLabel());
        ((FontText) viewHolder.a().findViewById(ResourceIds.txtStatus)).setTextColor(d.h.e.a.d(context, ((WithdrawItemViewModel) c()).getStatusColor()));
        ((LinearLayout) viewHolder.a().findViewById(ResourceIds.containerItem)).setOnTouchListener(new ScaleTouchListener(new ScaleTouchListener.Callback() {
            // The item is fetched when tapped, not when bound.
            @Override
            public void onTapped(@Nullable View view) {
                ItemClickListener listener = WithdrawalCell.this.getCallback();
                WithdrawItemViewModel viewModel = (WithdrawItemViewModel) WithdrawalCell.this.c();
                listener.onItemClick(viewModel);
            }
        }));
    }

    @NotNull
    public final WithdrawalCell.ItemClickListener getCallback() {
        return callback;
    }

    /**
     * Stores the holder, then redraws every field. The payload is not used.
     */
    protected void i(@NotNull com.jaychang.srv.p.b holder, int position, @NotNull Context context, @Nullable Object payload) {
        this.holder = holder;
        bindContent(context);
    }

    @Override
    protected int e() {
        return R.layout.item_withdrawal;
    }

    @Override
    public boolean b(Object payload) {
        return isSameItem((WithdrawItemViewModel) payload);
    }

    public boolean isSameItem(@NotNull WithdrawItemViewModel newItem) {
        // Reports false for every item.
        return false;
    }

    @Override
    public Object a(Object payload) {
        prepareItem((WithdrawItemViewModel) payload);
        return payload;
    }

    @NotNull
    public Object prepareItem(@NotNull WithdrawItemViewModel newItem) {
        return newItem;
    }
}
