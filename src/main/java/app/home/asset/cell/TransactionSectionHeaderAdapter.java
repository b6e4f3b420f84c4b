/*
 * Builds section headers for a list of RewardViewModel rows, grouping rows by when or in which
 * epoch they were rewarded. Two fields set through setters, expandMode and period, decide both
 * where sections break and what each header shows; they start as COLLAPSE and DAILY. In COLLAPSE,
 * every pair of rows counts as the same section and the header is a plain second layout. In
 * EXPAND, isSameSection() and getSectionHeaderView() format each reward the same way per period,
 * so rows grouped together share the header's text. Headers are not sticky and have no top margin.
 */
package app.home.asset.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.candidate.detail.RewardViewModel;
import app.res.ResourceIds;
import app.wallet.util.AppConstants;
import app.wallet.util.DateUtils;
import com.jaychang.srv.decoration.SimpleSectionHeaderProvider;
import com.zoidpay.zoidpaywallet.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;

import kotlin.NoWhenBranchMatchedException;

import org.jetbrains.annotations.NotNull;

public final class TransactionSectionHeaderAdapter
        extends SimpleSectionHeaderProvider<RewardViewModel> {
    /**
     * Used to inflate header layouts and to read the epoch label string.
     */
    @NotNull
    private Context context;
    @NotNull
    private AppConstants.ExpandState expandMode;
    @NotNull
    private AppConstants.ChartPeriod period;

    /**
     * True only while expandMode is EXPAND.
     */
    public boolean b() {
        int expanded = this.expandMode == AppConstants.ExpandState.EXPAND ? 1 : 0;
        return expanded != 0;
    }

    @Override
    public boolean isSticky() {
        return false;
    }

    @Override
    @NotNull
    public View getSectionHeaderView(@NotNull RewardViewModel item, int position) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        AppConstants.ExpandState expandState = this.expandMode;
        View view;
        // Any ExpandState other than EXPAND and COLLAPSE throws instead of returning a view.
        switch (expandState) {
            case EXPAND: {
                // Inflated with no parent and not attached to one.
                View headerView = LayoutInflater.from(this.context).inflate(R.layout.cell_transaction_section_header, null, false);
                View dateView = headerView.findViewById(R.id.txtTransactionDate);
                Intrinsics.checkExpressionValueIsNotNull(dateView, "view.findViewById(R.id.txtTransactionDate)");
                TextView dateText = (TextView) dateView;
                AppConstants.ChartPeriod chartPeriod = this.period;
                switch (chartPeriod) {
                    // WEEKLY shows the full long date like DAILY, so weekly headers name a single
                    // day.
                    case WEEKLY:
                    case DAILY: {
                        String string = DateUtils.Companion.formatDateLong(item.getReward().getRewardedAt());
                        dateText.setText(string);
                        break;
                    }
                    case MONTHLY: {
                        // MONTHLY shows the month and a four-digit year joined by a hyphen, the
                        // same text isSameSection() compares.
                        String string = DateUtils.Companion.formatTimestamp(item.getReward().getRewardedAt(), "MM-yyyy", 1000L);
                        dateText.setText(string);
                        break;
                    }
                    case YEARLY: {
                        String string = DateUtils.Companion.formatTimestamp(item.getReward().getRewardedAt(), "yyyy", 1000L);
                        dateText.setText(string);
                        break;
                    }
                    case EPOCH: {
                        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                        // The epoch_number resource is used as a format string and filled with the
                        // reward's epoch.
                        String string = this.context.getString(R.string.epoch_number);
                        Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.string.epoch_number)");
                        Object[] args = new Object[]{item.getReward().getEpoch()};
                        string = String.format(string, Arrays.copyOf(args, args.length));
                        Intrinsics.checkExpressionValueIsNotNull(string, "java.lang.String.format(format, *args)");
                        dateText.setText(string);
                        break;
                    }
                    // Any other period leaves the date text as the layout has it.
                    default: {
                        break;
                    }
                }
                Intrinsics.checkExpressionValueIsNotNull(headerView, "view");
                LinearLayout container = (LinearLayout) headerView.findViewById(ResourceIds.container);
                Intrinsics.checkExpressionValueIsNotNull(container, "view.container");
                // 8 is View.GONE, so the container is hidden and takes no space in the expanded
                // header.
                container.setVisibility(8);
                view = headerView;
                break;
            }
            case COLLAPSE: {
                // The collapsed header ignores item and position; nothing in the inflated view is
                // filled in.
                view = LayoutInflater.from(this.context).inflate(R.layout.cell_transaction_section_header_2, null, false);
                Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(cont\u2026on_header_2, null, false)");
                break;
            }
            default: {
                throw new NoWhenBranchMatchedException();
            }
        }
        return view;
    }

    @Override
    public int getSectionHeaderMarginTop(@NotNull RewardViewModel item, int position) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        return 0;
    }

    @Override
    public boolean isSameSection(@NotNull RewardViewModel item, @NotNull RewardViewModel nextItem) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        Intrinsics.checkParameterIsNotNull(nextItem, "nextItem");
        // Collapsed mode puts every row in one section, so no row ever starts a new section.
        boolean collapsed = this.expandMode == AppConstants.ExpandState.COLLAPSE;
        if (collapsed) {
            return true;
        }
        if (this.period == AppConstants.ChartPeriod.EPOCH) {
            // Epochs are compared with a null-safe equals, so two null epochs count as the same
            // section.
            return Intrinsics.areEqual(item.getReward().getEpoch(), nextItem.getReward().getEpoch());
        }
        DateUtils.Companion dateUtils = DateUtils.Companion;
        // MONTHLY and YEARLY compare the same text that the header shows.
        if (this.period == AppConstants.ChartPeriod.MONTHLY || this.period == AppConstants.ChartPeriod.YEARLY) {
            // For example, two rewards on different days of the same month give equal MM-yyyy text
            // and share a section under MONTHLY, but fall into separate sections under DAILY.
            String pattern = this.period == AppConstants.ChartPeriod.MONTHLY ? "MM-yyyy" : "yyyy";
            String itemText = dateUtils.formatTimestamp(item.getReward().getRewardedAt(), pattern, 1000L);
            String nextText = dateUtils.formatTimestamp(nextItem.getReward().getRewardedAt(), pattern, 1000L);
            return Intrinsics.areEqual(itemText, nextText);
        }
        // For every other period, the comparison is on the long date string.
        String itemDate = dateUtils.formatDateLong(item.getReward().getRewardedAt());
        // WEEKLY takes this path too, so weekly sections split by day exactly as DAILY ones do,
        // matching their headers.
        String nextDate = dateUtils.formatDateLong(nextItem.getReward().getRewardedAt());
        return Intrinsics.areEqual(itemDate, nextDate);
    }

    /**
     * Stores the value only. It takes effect on the next calls to b(), getSectionHeaderView() and isSameSection().
     */
    public final void setExpandMode(@NotNull AppConstants.ExpandState expandState) {
        Intrinsics.checkParameterIsNotNull(expandState, "<set-?>");
        this.expandMode = expandState;
    }

    /**
     * Stores the value only. It takes effect on the next calls to getItem() and d().
     */
    public final void setPeriod(@NotNull AppConstants.ChartPeriod chartPeriod) {
        Intrinsics.checkParameterIsNotNull(chartPeriod, "<set-?>");
        this.period = chartPeriod;
    }

    /**
     * A new adapter starts collapsed with the DAILY period until the setters are called.
     */
    public TransactionSectionHeaderAdapter(@NotNull Context context) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        this.period = AppConstants.ChartPeriod.DAILY;
        this.expandMode = AppConstants.ExpandState.COLLAPSE;
    }
}
