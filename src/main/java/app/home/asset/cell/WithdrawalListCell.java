/*
 * Binds a withdrawals summary block with a header, a view-all link and three fixed row slots. If
 * the item holds no withdrawals, the transaction container and header are hidden and nothing else
 * is bound. Otherwise both are shown, the view-all link opens the withdrawals list, all three
 * slots are hidden, and each item is bound into the slot for its position, which makes that slot
 * visible. A WithdrawListViewModel payload replaces the item before binding, and a row tap passes
 * that row's own item to the ItemClickListener.
 */
package app.home.asset.cell;

import app.res.ResourceIds;
import com.jaychang.srv.Updatable;
import com.jaychang.srv.kae.SimpleViewHolder;
import com.jaychang.srv.kae.SimpleCell;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.alrobex.wallet.custom.view.FontText;
import com.zoidpay.zoidpaywallet.R;

import app.candidate.detail.WithdrawItemViewModel;
import app.candidate.detail.WithdrawListViewModel;
import app.navigation.WithdrawalsListRouter;
import app.wallet.core.util.AppLogger;
import app.wallet.util.ScaleTouchListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WithdrawalListCell extends SimpleCell<WithdrawListViewModel> implements Updatable {

    public interface ItemClickListener {
        void onItemClick(@NotNull WithdrawItemViewModel item);
    }

    private SimpleViewHolder holder;
    @NotNull
    private WithdrawalListCell.ItemClickListener callback;

    public WithdrawalListCell(@NotNull WithdrawListViewModel item, @NotNull WithdrawalListCell.ItemClickListener callback) {
        super(item);
        this.callback = callback;
    }

    private final void bindContent(final Context context) {
        AppLogger.Companion logger = AppLogger.Companion;
        // Logs the item count on every bind, before the holder check runs.
        logger.debug("WithdrawDataListCell > setContent: " + ((WithdrawListViewModel) getItem()).getItems().size());

        SimpleViewHolder viewHolder = holder;
        if (viewHolder == null) {
            throw new NullPointerException();
        }
        // With an empty list, hiding both containers and returning early skips the listener and
        // slot setup; a later bind with items makes both visible again.
        if (((WithdrawListViewModel) getItem()).getItems().size() == 0) {
            ((LinearLayout) viewHolder.getContainerView().findViewById(R.id.containerTransaction)).setVisibility(View.GONE);
            ((LinearLayout) viewHolder.getContainerView().findViewById(R.id.headerLabel)).setVisibility(View.GONE);
            return;
        }
        ((LinearLayout) viewHolder.getContainerView().findViewById(R.id.containerTransaction)).setVisibility(View.VISIBLE);
        ((LinearLayout) viewHolder.getContainerView().findViewById(R.id.headerLabel)).setVisibility(View.VISIBLE);
        ((FontText) viewHolder.getContainerView().findViewById(R.id.txtViewAll)).setOnTouchListener(new ScaleTouchListener(new ScaleTouchListener.Callback() {
            @Override
            public void onTapped(@Nullable View view) {
                // Opens the withdrawals list with the router's default for the second argument
                WithdrawalsListRouter.openWithdrawalsListDefault$default(new WithdrawalsListRouter(), context, null, 2, null);
            }
        }));
        ((LinearLayout) viewHolder.getContainerView().findViewById(R.id.itemFirst)).setVisibility(View.GONE);
        ((LinearLayout) viewHolder.getContainerView().findViewById(R.id.itemSecond)).setVisibility(View.GONE);
        ((LinearLayout) viewHolder.getContainerView().findViewById(R.id.itemThird)).setVisibility(View.GONE);
        // The index counts from zero in list order, so the first three items fill itemFirst,
        // itemSecond and itemThird. Example: with five items, indexes 3 and 4 match no slot and
        // are not shown.
        int index = 0;
        for (Object element : ((WithdrawListViewModel) getItem()).getItems()) {
            int nextIndex = index + 1;
            bindTransactionRow(index, (WithdrawItemViewModel) element, context);
            index = nextIndex;
        }
    }

    /**
     * Picks the slot view by index: 0, 1 and 2 map to the first, second and third slot, and any
     * other index leaves mainView null so the row is skipped. Exceptions are logged, not rethrown,
     * so one bad row does not stop the loop over later items.
     */
    private final void bindTransactionRow(int index, final WithdrawItemViewModel item, final Context context) {
        try {
            LinearLayout mainView = null;
            SimpleViewHolder holder = this.holder;
            if (index != 0) {
                if (index != 1) {
                    if (index == 2) {
                        holder = this.holder;
                        if (holder == null) {
                            throw new NullPointerException();
                        }
                        mainView = (LinearLayout) holder.getContainerView().findViewById(R.id.itemThird);
                    }
                } else {
                    holder = this.holder;
                    if (holder == null) {
                        throw new NullPointerException();
                    }
                    mainView = (LinearLayout) holder.getContainerView().findViewById(R.id.itemSecond);
                }
            } else {
                // A missing holder throws inside the try, and the catch below logs it.
                if (holder == null) {
                    throw new NullPointerException();
                }
                mainView = (LinearLayout) holder.getContainerView().findViewById(R.id.itemFirst);
            }
            if (mainView != null) {
                ((FontText) mainView.findViewById(ResourceIds.txtAmount)).setText(item.getCapacityText());
                ((FontText) mainView.findViewById(ResourceIds.txtStatus)).setText(item.getStatusLabel());
                ((FontText) mainView.findViewById(R.id.txtStatus)).setTextColor(androidx.core.content.ContextCompat.getColor(context, item.getStatusColor()));
                ((LinearLayout) mainView.findViewById(ResourceIds.containerItem)).setOnTouchListener(new ScaleTouchListener(new ScaleTouchListener.Callback() {
                    @Override
                    public void onTapped(@Nullable View view) {
                        // Captures this row's item, so each slot reports its own withdrawal rather
                        // than the cell's whole list.
                        WithdrawalListCell.this.getCallback().onItemClick(item);
                    }
                }));
                // A row is shown only once filled; slots without an item stay hidden, as the
                // content bind hides every slot before binding rows.
                mainView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Errors from casts, lookups or color resolution are logged, and the row stays hidden
            // because visibility is set only after all fields are bound.
            AppLogger.Companion logger = AppLogger.Companion;
            logger.error(e);
        }
    }

    @NotNull
    public final WithdrawalListCell.ItemClickListener getCallback() {
        return callback;
    }

    protected void onBindViewHolder(@NotNull SimpleViewHolder holder, int position, @NotNull Context context, @Nullable Object payload) {
        // Stored first because bindContent and the row binding both read it.
        this.holder = holder;
        if (payload != null) {
            // Payloads of other types are ignored, and the current item is rebound.
            if (payload instanceof WithdrawListViewModel) {
                setItem((WithdrawListViewModel) payload);
            }
        }
        bindContent(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.item_withdrawals_list;
    }

    @Override
    public boolean areContentsTheSame(Object payload) {
        return isSameItem((WithdrawListViewModel) payload);
    }

    /**
     * Always false, so every comparison reports the content as changed.
     */
    public boolean isSameItem(@NotNull WithdrawListViewModel newItem) {
        return false;
    }

    @Override
    public Object getChangePayload(Object payload) {
        // The payload is returned unchanged, and prepareItem's result is not used.
        prepareItem((WithdrawListViewModel) payload);
        return payload;
    }

    @NotNull
    public Object prepareItem(@NotNull WithdrawListViewModel newItem) {
        return newItem;
    }
}
