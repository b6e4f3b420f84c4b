/*
 * Binds one withdrawal row: amount text, status label and a status color resolved from the item's
 * color resource. The row container gets a ScaleTouchListener whose tap hands the cell's item to
 * the ItemClickListener passed at construction. Each bind stores the holder and then rebinds every
 * view; the payload is ignored. areContentsTheSame always returns false, and getChangePayload
 * passes the new item through.
 */
package app.home.asset.cell;

import com.jaychang.srv.Updatable;
import com.jaychang.srv.kae.SimpleViewHolder;
import com.jaychang.srv.kae.SimpleCell;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.alrobex.wallet.custom.view.FontText;
import com.zoidpay.zoidpaywallet.R;

import app.candidate.detail.WithdrawItemViewModel;
import app.wallet.util.ScaleTouchListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WithdrawalCell extends SimpleCell<WithdrawItemViewModel> implements Updatable {

    /**
     * Receives the view model of the tapped row.
     */
    public interface ItemClickListener {
        void onItemClick(@NotNull WithdrawItemViewModel item);
    }

    private SimpleViewHolder holder;
    @NotNull
    private WithdrawalCell.ItemClickListener callback;

    public WithdrawalCell(@NotNull WithdrawItemViewModel item, @NotNull WithdrawalCell.ItemClickListener callback) {
        super(item);
        this.callback = callback;
    }

    /**
     * Throws NullPointerException if no holder has been stored; onBindViewHolder stores it first.
     */
    private final void bindContent(final Context context) {
        SimpleViewHolder viewHolder = holder;
        if (viewHolder == null) {
            throw new NullPointerException();
        }
        ((FontText) viewHolder.getContainerView().findViewById(R.id.txtAmount)).setText(((WithdrawItemViewModel) getItem()).getCapacityText());
        ((FontText) viewHolder.getContainerView().findViewById(R.id.txtStatus)).setText(((WithdrawItemViewModel) getItem()).getStatusLabel());
        ((FontText) viewHolder.getContainerView().findViewById(R.id.txtStatus)).setTextColor(androidx.core.content.ContextCompat.getColor(context, ((WithdrawItemViewModel) getItem()).getStatusColor()));
        ((LinearLayout) viewHolder.getContainerView().findViewById(R.id.containerItem)).setOnTouchListener(new ScaleTouchListener(new ScaleTouchListener.Callback() {
            @Override
            public void onTapped(@Nullable View view) {
                ItemClickListener listener = WithdrawalCell.this.getCallback();
                // The item is read at tap time, not at bind time, so a later setItem changes what
                // the listener receives.
                WithdrawItemViewModel viewModel = (WithdrawItemViewModel) WithdrawalCell.this.getItem();
                listener.onItemClick(viewModel);
            }
        }));
    }

    @NotNull
    public final WithdrawalCell.ItemClickListener getCallback() {
        return callback;
    }

    protected void onBindViewHolder(@NotNull SimpleViewHolder holder, int position, @NotNull Context context, @Nullable Object payload) {
        // Stored before bindContent, which depends on it.
        this.holder = holder;
        bindContent(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.item_withdrawal;
    }

    @Override
    public boolean areContentsTheSame(Object payload) {
        return isSameItem((WithdrawItemViewModel) payload);
    }

    /**
     * Always false, so areContentsTheSame never treats a new item as unchanged.
     */
    public boolean isSameItem(@NotNull WithdrawItemViewModel newItem) {
        return false;
    }

    @Override
    public Object getChangePayload(Object payload) {
        prepareItem((WithdrawItemViewModel) payload);
        return payload;
    }

    @NotNull
    public Object prepareItem(@NotNull WithdrawItemViewModel newItem) {
        return newItem;
    }
}
