package app.home.asset.cell;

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

/**
 * Row cell for one TransactionModel; row taps are reported to the callback passed in at
 * construction.
 */
public final class TransactionCell extends com.jaychang.srv.p.a<TransactionModel> implements com.jaychang.srv.l_2 {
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
    protected int e() {
        return R.layout.cell_transaction_2;
    }

    @NotNull
    public Object transformItem(@NotNull TransactionModel newItem) {
        return newItem;
    }

    // Untyped interface entry points, delegating to the typed methods.
    @Override
    public Object a(Object o) {
        // Throws ClassCastException for anything other than a TransactionModel. The item is
        // returned as given, whatever transformItem returns.
        TransactionModel newItem = (TransactionModel) o;
        transformItem(newItem);
        return newItem;
    }

    @Override
    public boolean b(Object o) {
        return isSameItem((TransactionModel) o);
    }

    public boolean isSameItem(@NotNull TransactionModel newItem) {
        // Rows match by id alone; Objects.equals makes two null ids count as the same row.
        return Objects.equals(c().getId(), newItem.getId());
    }

    private com.jaychang.srv.p.b holder;

    /**
     * The holder is kept in a field because updateViews reads its views from there. The touch
     * listener is set again on every bind and reports c() as it is at tap time.
     */
    protected void i(@NotNull com.jaychang.srv.p.b holder, int position, @NotNull Context context, @Nullable Object payload) {
        this.holder = holder;
        holder.a().findViewById(R.id.img1).setOnTouchListener(new ScaleTouchListener(new ScaleTouchListener.Callback() {
            @Override
            public void onTapped(@Nullable View view) {
                getCallback().onItemClick(c());
            }
        }));
        updateViews(context);
    }

    @SuppressLint("SetTextI18n")
    private void updateViews(Context context) {
        // Any failure, such as a null type, is only logged and skips the rest of the updates.
        try {
            ((ImageView) holder.a().findViewById(R.id.imgType)).setImageResource(c().getType().equals("IN") ? R.drawable.ic_icon_receive
                    : c().getType().equals("OUT") ? R.drawable.ic_icon_send
                    : R.drawable.ic_icon_send_yourself);
            // A zero result means no status icon applies.
            if (getStatusIconRes() != 0) {
                ((ImageView) holder.a().findViewById(R.id.img2)).setImageResource(getStatusIconRes());
                ((ImageView) holder.a().findViewById(R.id.img2)).setVisibility(View.VISIBLE);
            } else {
                if (c().isBackup()) {
                    ((ImageView) holder.a().findViewById(R.id.img2)).setVisibility(View.GONE);
                }
            }

            ((TextView) holder.a().findViewById(R.id.txtFirst)).setText(c().getTitle());
            ((TextView) holder.a().findViewById(R.id.txtSecond)).setText(c().getSubtitle());
            ((TextView) holder.a().findViewById(R.id.txtAmount)).setTextColor(c().getType().equals("IN") ? R.drawable.ic_icon_receive
                    : c().getType().equals("OUT") ? R.drawable.ic_icon_send
                    : R.drawable.ic_icon_send_yourself);

            BigDecimal amountBD;
            try {
                // An amount that does not parse is shown as zero, so the checks below grey it out
                // and hide it.
                amountBD = new BigDecimal(c().getAmount());
            } catch (Exception e) {
                amountBD = BigDecimal.ZERO;
            }

            // Types other than IN and OUT leave the amount text and colour as they were.
            switch (c().getType()) {
                case "IN":
                    ((TextView) holder.a().findViewById(R.id.txtAmount)).setText("+" + EthConverter.INSTANCE
                            .formatBigDecimalValue(amountBD, 4) + " " + c().getSymbol());
                    ((TextView) holder.a().findViewById(R.id.txtAmount)).setTextColor(context.getResources().getColor(R.color.green));
                    break;
                case "OUT":
                    ((TextView) holder.a().findViewById(R.id.txtAmount)).setText("-" + EthConverter.INSTANCE
                            .formatBigDecimalValue(amountBD, 4) + " " + c().getSymbol());
                    ((TextView) holder.a().findViewById(R.id.txtAmount)).setTextColor(context.getResources().getColor(R.color.red));
                    break;
            }

            // This must come after the switch so the grey overrides the green or red.
            // BigDecimal.equals also compares scale, so "0.00" does not count as zero here or
            // below.
            if ("ERROR".equals(c().getStatus()) || amountBD.equals(BigDecimal.ZERO))
                ((TextView) holder.a().findViewById(R.id.txtAmount)).setTextColor(context.getResources().getColor(R.color.white_30));

            if (amountBD.equals(BigDecimal.ZERO)) {
                ((TextView) holder.a().findViewById(R.id.txtAmount)).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.Companion.e(e);
        }
    }

    // Icon for the second image, or 0 when none applies.
    private int getStatusIconRes() {
        try {
            // A failed status takes precedence over the backup icon.
            if ("ERROR".equals(c().getStatus()))
                return R.drawable.ic_tx_failed;
            return c().isBackup() ? R.drawable.ic_backup_blue : 0;
        } catch (Exception e) {
            AppLogger.Companion.e(e);
            // On failure this falls back to the same 0 as "no icon".
            return 0;
        }
    }

    public interface TransactionClickListener {
        void onItemClick(@NotNull TransactionModel txn);
    }
}
