/*
 * Shows up to three recent transactions in a RecyclerView cell, each in one of three fixed row
 * views, plus a link that opens the full transaction list. onBindViewHolder stores the view
 * holder, replaces the held list when the bound item is a List, and redraws through
 * updateTransactionList. That method hides the whole section for an empty list; otherwise it hides
 * all rows and binds each item with bindTransactionRow. Each row gets a direction icon, an
 * optional status icon, title, subtitle and a signed, coloured amount, and a tap passes that row's
 * transaction to the TransactionClickListener.
 */
package app.home.asset.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.eth.util.EthConverter;
import app.navigation.TransactionListNavigator;
import app.res.ResourceIds;
import app.wallet.core.util.AppLogger;
import app.wallet.util.ScaleTouchListener;

import com.jaychang.srv.Updatable;
import com.jaychang.srv.kae.SimpleCell;
import com.jaychang.srv.kae.SimpleViewHolder;
import com.alrobex.wallet.custom.view.FontText;
import com.alrobex.wallet.model.pojo.transaction.TransactionModel;
import com.zoidpay.zoidpaywallet.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * RecyclerView cell for the recent transaction list (up to 3 items).
 */
public final class TransactionListCell extends SimpleCell<List<? extends TransactionModel>> implements Updatable {

    /**
     * Reassigned on every bind in onBindViewHolder(). Methods that read it must only run after a bind.
     */
    private SimpleViewHolder holder;

    /**
     * Set once in the constructor and read only from the row tap listeners.
     */
    private TransactionClickListener callback;

    @NotNull
    public final TransactionClickListener getCallback() {
        return this.callback;
    }

  public TransactionListCell(@NotNull List<TransactionModel> item,
                             @NotNull TransactionClickListener callback) {
    super(item);
    this.callback = callback;
  }

    private void updateTransactionList(Context context) {

          // An empty list hides the header and the transaction container and returns before the
          // view-all listener is attached.
          if (getItem().isEmpty()) {
              holder.getContainerView().findViewById(R.id.headerView).setVisibility(View.GONE);
              holder.getContainerView().findViewById(R.id.containerTransaction).setVisibility(View.GONE);
              return;
          } else {
              holder.getContainerView().findViewById(R.id.headerView).setVisibility(View.VISIBLE);
              holder.getContainerView().findViewById(R.id.containerTransaction).setVisibility(View.VISIBLE);
        }

        // A new listener is attached on every non-empty redraw, and setOnTouchListener replaces
        // the previous one, so only one is active, holding the context from the latest bind.
        holder.getContainerView().findViewById(R.id.txtViewAll).setOnTouchListener(
                new ScaleTouchListener(new ScaleTouchListener.Callback() {
                    @Override public void onTapped(@Nullable View view) {
                        new TransactionListNavigator().openTransactionList(context);
                    }
                }));

        if (getItem().isEmpty()) {
            holder.getContainerView().findViewById(R.id.containerTransaction).setVisibility(View.GONE);
            holder.getContainerView().findViewById(R.id.headerView).setVisibility(View.GONE);
          } else {
              holder.getContainerView().findViewById(R.id.containerTransaction).setVisibility(View.VISIBLE);
              holder.getContainerView().findViewById(R.id.headerView).setVisibility(View.VISIBLE);
              // All three rows are hidden first, so a shorter list leaves no row from an earlier
              // bind visible; a list of two items shows cell1 and cell2 while cell3 stays GONE.
              holder.getContainerView().findViewById(R.id.cell1).setVisibility(View.GONE);
              holder.getContainerView().findViewById(R.id.cell2).setVisibility(View.GONE);
              holder.getContainerView().findViewById(R.id.cell3).setVisibility(View.GONE);
              int index = 0;
              // Items past index 2 find no row in bindTransactionRow and are skipped, so a list of
              // five shows only its first three.
              for (Object item : getItem()) {
                  bindTransactionRow(index, (TransactionModel) item, context);
                  index++;
              }
          }
    }

    /**
     * Returns 0 to mean no status icon, which the caller treats as hide. An ERROR status is
     * checked first, so a transaction that is both ERROR and backup gets the failed icon; an
     * exception from the model also yields 0.
     */
    private int getStatusIconRes(TransactionModel transaction) {
        try {
            if (Objects.equals(transaction.getStatus(), "ERROR")) {
                return R.drawable.ic_tx_failed;
            }
            if (transaction.isBackup()) {
                return R.drawable.ic_backup_blue;
            }
        } catch (Exception e) {
            AppLogger.Companion.e(e);
            return 0;
        }
        return 0;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindTransactionRow(int index, TransactionModel transaction, Context context) {
        try {
            LinearLayout rowView = null;
            switch (index) {
                case 0: rowView = holder.getContainerView().findViewById(R.id.cell1); break;
                case 1: rowView = holder.getContainerView().findViewById(R.id.cell2); break;
                case 2: rowView = holder.getContainerView().findViewById(R.id.cell3); break;
            }
            if (rowView == null) return;

            ImageView iconView = rowView.findViewById(ResourceIds.imgDirection);
            // A switch on a String throws NullPointerException when getType() is null; the catch
            // below logs it, and the row keeps the GONE state from updateTransactionList because
            // it is made visible only at the end.
            switch (transaction.getType()) {
                case "IN":
                    iconView.setImageResource(R.drawable.ic_icon_receive);
                    break;
                case "OUT":
                    iconView.setImageResource(R.drawable.ic_icon_send);
                    break;
                default:
                    iconView.setImageResource(R.drawable.ic_icon_send_yourself);
                    break;
            }

            int statusRes = getStatusIconRes(transaction);
            if (statusRes != 0) {
                ((ImageView) rowView.findViewById(ResourceIds.img2)).setImageResource(statusRes);
                rowView.findViewById(ResourceIds.img2).setVisibility(View.VISIBLE);
            } else {
                rowView.findViewById(ResourceIds.img2).setVisibility(View.GONE);
            }

            ((FontText) rowView.findViewById(ResourceIds.txtFirst)).setText(transaction.getTitle());
            ((FontText) rowView.findViewById(R.id.txtSecond)).setText(transaction.getSubtitle());

            // Amount colour
            switch (transaction.getType()) {
                case "IN":
                    ((FontText) rowView.findViewById(R.id.txtAmount)).setTextColor(context.getResources().getColor(R.color.green));
                    break;
                case "OUT":
                    ((FontText) rowView.findViewById(R.id.txtAmount)).setTextColor(context.getResources().getColor(R.color.red));
                    break;
                default:
                    ((FontText) rowView.findViewById(R.id.txtAmount)).setTextColor(context.getResources().getColor(R.color.c_white));
                    break;
            }

            // An amount that BigDecimal cannot parse, or a null one, leaves the value at zero, so
            // the amount view is hidden below instead of failing the row; "12.5" parses to 12.5
            // while "abc" stays ZERO.
            BigDecimal amountBD = BigDecimal.ZERO;
            try { amountBD = new BigDecimal(transaction.getAmount()); } catch (Exception ignored) {}

            // Only IN and OUT write the amount text here: a "+" or "-" prefix, the value formatted
            // by EthConverter with 4 as its second argument, a space and the symbol.
            switch (transaction.getType()) {
                case "IN":
                    ((FontText) rowView.findViewById(ResourceIds.txtAmount))
                            .setText("+" + EthConverter.INSTANCE.formatBigDecimalValue(amountBD, 4) + " " + transaction.getSymbol());
                    ((FontText) rowView.findViewById(ResourceIds.txtAmount))
                            .setTextColor(context.getResources().getColor(R.color.green));
                    break;
                case "OUT":
                    ((FontText) rowView.findViewById(ResourceIds.txtAmount))
                            .setText("-" + EthConverter.INSTANCE.formatBigDecimalValue(amountBD, 4) + " " + transaction.getSymbol());
                    ((FontText) rowView.findViewById(ResourceIds.txtAmount))
                            .setTextColor(context.getResources().getColor(R.color.red));
                    break;
            }
            // Runs after the type-based colour so it overrides it: a failed or zero-amount
            // transaction is drawn in white_30 whatever its type.
            if (Objects.equals(transaction.getStatus(), "ERROR") || amountBD.signum() == 0) {
                ((FontText) rowView.findViewById(ResourceIds.txtAmount))
                        .setTextColor(context.getResources().getColor(R.color.white_30));
            }
            // signum() ignores scale, so "0" and "0.00" are both treated as zero and hidden.
            rowView.findViewById(R.id.txtAmount).setVisibility(amountBD.signum() == 0 ? View.GONE : View.VISIBLE);

            // The listener captures this row's transaction, so a tap reports the model bound on
            // this pass; a later bind replaces the listener on the same row view.
            rowView.setOnTouchListener(new ScaleTouchListener(new ScaleTouchListener.Callback() {
                @Override public void onTapped(@Nullable View view) {
                    callback.onTransactionClick(transaction);
                }
            }));

            rowView.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            AppLogger.Companion.e(e);
        }
    }

    // Raw interface method; delegates to the typed variant.
    @Override
    public Object getChangePayload(Object o) {
        // updateItems returns its argument and stores nothing, so the held list is replaced only
        // when onBindViewHolder receives a List item.
        List<TransactionModel> newItem = (List<TransactionModel>) o;
        updateItems(newItem);
        return newItem;
    }

    // Raw interface method; delegates to the typed variant.
    @Override
    public boolean areContentsTheSame(Object o) {
        // isSameItem always returns false, so every comparison reports the contents as changed.
        return isSameItem((List<TransactionModel>) o);
    }

    @Override
    protected void onBindViewHolder(@NotNull SimpleViewHolder itemHolder, int adapterPosition,
                            @NotNull Context context, @Nullable Object item) {
        this.holder = itemHolder;

        // A null or non-list item skips setItem() and redraws from the items the cell already holds.
        if (item == null || !(item instanceof List)) {
            updateTransactionList(context);
            return;
        }

        // Replacing the held list before redrawing makes updateTransactionList, which reads
        // getItem(), draw the new items.
        setItem((List<TransactionModel>) item);
        updateTransactionList(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.item_home_transaction;
    }

    public boolean isSameItem(@NotNull List<TransactionModel> newItem) {
        return false;
    }

    @NotNull
    public Object updateItems(@NotNull List<TransactionModel> newItem) {
        return newItem;
    }

    public interface TransactionClickListener {
        void onTransactionClick(@NotNull TransactionModel transaction);
    }
}
