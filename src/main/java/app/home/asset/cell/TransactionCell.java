/*
 * Binds one TransactionModel into a list row and sends taps on its first image to a
 * TransactionClickListener. On each bind the holder is stored and the tap listener is set.
 * updateViews then fills the type icon, status icon, title, subtitle and signed, coloured amount
 * from the item. Diffing treats two items as having the same contents when their ids are equal.
 * Exceptions while filling views or choosing the status icon are logged and swallowed, so a bad
 * item leaves the row partly drawn instead of crashing.
 */
package app.home.asset.cell;

import com.jaychang.srv.Updatable;
import com.jaychang.srv.kae.SimpleViewHolder;
import com.jaychang.srv.kae.SimpleCell;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.eth.util.EthConverter;
import app.wallet.core.util.AppLogger;
import app.wallet.util.ScaleTouchListener;

import com.alrobex.wallet.model.pojo.transaction.TransactionModel;
import com.zoidpay.zoidpaywallet.R;

import java.math.BigDecimal;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TransactionCell extends SimpleCell<TransactionModel> implements Updatable {
    @NotNull
    public final TransactionClickListener getCallback() {
        return callback;
    }

    @NotNull
    private TransactionClickListener callback;

    public TransactionCell(@NotNull TransactionModel item, @NotNull TransactionClickListener callback) {
        super(item);
        this.callback = callback;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.cell_transaction_2;
    }

    @NotNull
    public Object transformItem(@NotNull TransactionModel newItem) {
        return newItem;
    }

    // Untyped interface entry points, delegating to the typed methods.
    @Override
    public Object getChangePayload(Object o) {
        // The result of transformItem is ignored, and the new model itself becomes the payload.
        TransactionModel newItem = (TransactionModel) o;
        transformItem(newItem);
        return newItem;
    }

    @Override
    public boolean areContentsTheSame(Object o) {
        // Only ids are compared, so two models with the same id but a different status or amount
        // count as having the same contents.
        return isSameItem((TransactionModel) o);
    }

    public boolean isSameItem(@NotNull TransactionModel newItem) {
        return Objects.equals(getItem().getId(), newItem.getId());
    }

    private SimpleViewHolder holder;

    /**
     * The holder is kept in a field because updateViews reads its views from there. The touch
     * listener is set again on every bind and reports getItem() as it is at tap time.
     */
    protected void onBindViewHolder(@NotNull SimpleViewHolder holder, int position, @NotNull Context context, @Nullable Object payload) {
        // Each bind overwrites the stored holder, so the cell always refers to the holder it was
        // last bound to.
        this.holder = holder;
        holder.getContainerView().findViewById(R.id.img1).setOnTouchListener(new ScaleTouchListener(new ScaleTouchListener.Callback() {
            @Override
            public void onTapped(@Nullable View view) {
                getCallback().onItemClick(getItem());
            }
        }));
        updateViews(context);
    }

    @SuppressLint("SetTextI18n")
    private void updateViews(Context context) {
        // Type "IN" picks the receive icon and "OUT" the send icon; any other value gets the
        // send-to-self icon. A null type throws here, and the outer catch logs it.
        try {
            ((ImageView) holder.getContainerView().findViewById(R.id.imgType)).setImageResource(getItem().getType().equals("IN") ? R.drawable.ic_icon_receive
                    : getItem().getType().equals("OUT") ? R.drawable.ic_icon_send
                    : R.drawable.ic_icon_send_yourself);
            // A status icon wins when there is one. With no icon and no backup flag the image is
            // hidden, so a reused row does not keep the previous item's icon.
            if (getStatusIconRes() != 0) {
                ((ImageView) holder.getContainerView().findViewById(R.id.img2)).setImageResource(getStatusIconRes());
                ((ImageView) holder.getContainerView().findViewById(R.id.img2)).setVisibility(View.VISIBLE);
            } else {
                if (!getItem().isBackup()) {
                    ((ImageView) holder.getContainerView().findViewById(R.id.img2)).setVisibility(View.GONE);
                }
            }

            ((TextView) holder.getContainerView().findViewById(R.id.txtFirst)).setText(getItem().getTitle());
            ((TextView) holder.getContainerView().findViewById(R.id.txtSecond)).setText(getItem().getSubtitle());
            ((TextView) holder.getContainerView().findViewById(R.id.txtAmount)).setTextColor(((TextView) holder.getContainerView().findViewById(R.id.txtFirst)).getCurrentTextColor());

            // The amount colour was just reset to the title's colour, so a reused row drops any
            // earlier green or red before the type is checked.
            BigDecimal amountBD;
            try {
                amountBD = new BigDecimal(getItem().getAmount());
            } catch (Exception e) {
                // A null or unparsable amount becomes zero, and zero is later greyed and hidden.
                amountBD = BigDecimal.ZERO;
            }

            // Example: type "IN", amount "2.5" and symbol "ETH" give "+", then 2.5 as formatted by
            // EthConverter with argument 4, then " ETH", in green. Types other than "IN" and "OUT"
            // leave the text as it was and keep the title colour.
            switch (getItem().getType()) {
                case "IN":
                    ((TextView) holder.getContainerView().findViewById(R.id.txtAmount)).setText("+" + EthConverter.INSTANCE
                            .formatBigDecimalValue(amountBD, 4) + " " + getItem().getSymbol());
                    ((TextView) holder.getContainerView().findViewById(R.id.txtAmount)).setTextColor(context.getResources().getColor(R.color.green));
                    break;
                case "OUT":
                    ((TextView) holder.getContainerView().findViewById(R.id.txtAmount)).setText("-" + EthConverter.INSTANCE
                            .formatBigDecimalValue(amountBD, 4) + " " + getItem().getSymbol());
                    ((TextView) holder.getContainerView().findViewById(R.id.txtAmount)).setTextColor(context.getResources().getColor(R.color.red));
                    break;
            }

            // This must come after the switch so the grey overrides the green or red.
            // compareTo ignores scale, so "0.00" counts as zero here and below.
            if ("ERROR".equals(getItem().getStatus()) || amountBD.compareTo(BigDecimal.ZERO) == 0)
                ((TextView) holder.getContainerView().findViewById(R.id.txtAmount)).setTextColor(context.getResources().getColor(R.color.white_30));

            // Zero amounts are hidden. Visibility is set in both branches because the row may be
            // reused from either state.
            if (amountBD.compareTo(BigDecimal.ZERO) == 0) {
                ((TextView) holder.getContainerView().findViewById(R.id.txtAmount)).setVisibility(View.GONE);
            } else {
                ((TextView) holder.getContainerView().findViewById(R.id.txtAmount)).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Only logged; views not yet reached keep whatever content they already had.
            AppLogger.Companion.e(e);
        }
    }

    // Icon for the second image, or 0 when none applies.
    private int getStatusIconRes() {
        // ERROR takes precedence over the backup flag, so a failed backup item shows the failed
        // icon. A thrown exception yields 0, which updateViews treats as no icon.
        try {
            if ("ERROR".equals(getItem().getStatus()))
                return R.drawable.ic_tx_failed;
            return getItem().isBackup() ? R.drawable.ic_backup_blue : 0;
        } catch (Exception e) {
            AppLogger.Companion.e(e);
            return 0;
        }
    }

    /**
     * Receives the cell's current item whenever its first image is tapped.
     */
    public interface TransactionClickListener {
        void onItemClick(@NotNull TransactionModel txn);
    }
}
