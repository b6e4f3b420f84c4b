/*
 * Builds line-chart series and a matching legend from a list of RewardChartData. It makes either
 * one total series from the first element or one series per element. The constructor and
 * changePeriod both call buildChartData, which clears and refills the legend and series lists in
 * place and resets maxCount and scrollOffset. The getters hand out those same lists. toggleLegend
 * switches one legend entry, and the series at the same index, between shown and hidden. colorAt
 * and colorForCandidate take colour strings from the data and fall back to a fixed default.
 */
package app.candidate.detail;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.alrobex.wallet.base.MainApplication;
import com.alrobex.wallet.model.pojo.reward.rewardChart.DataItem;
import com.alrobex.wallet.model.pojo.reward.rewardChart.RewardChartCandidate;
import com.alrobex.wallet.model.pojo.reward.rewardChart.RewardChartData;
import com.zoidpay.zoidpaywallet.R;

import app.wallet.util.AppConstants.ChartPeriod;
import app.wallet.util.AppConstants.ExpandState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RewardChartViewModel {
  private float scrollOffset;
  private float maxCount;
  @NotNull
  private List<RewardChartData> rewardData;
  private boolean showTotal;
  @NotNull
  private ChartPeriod period;
  /**
   * Each legend entry holds a colour string, an enabled flag and the candidate it labels.
   */
  @NotNull
  private List<Triple<String, Boolean, RewardChartCandidate>> legend;
  /**
   * Each series entry holds a colour string, a visibility flag (1 shown, -1 hidden, as
   * toggleLegend sets it) and the chart points.
   */
  @NotNull
  private List<Triple<String, Integer, List<Entry>>> series;
  @NotNull
  private ExpandState expandState;
  private boolean expanded;

  public RewardChartViewModel(@NotNull Context context, @NotNull List<RewardChartData> data, boolean showTotal) {
    this.rewardData = data;
    this.showTotal = showTotal;
    this.period = ChartPeriod.DAILY;
    this.legend = new ArrayList<>();
    this.series = new ArrayList<>();
    this.expandState = ExpandState.COLLAPSE;
    this.expanded = true;
    // The lists must be created before this call, since buildChartData clears and fills them.
    buildChartData();
  }

  private void buildChartData() {
    // A rebuild (changePeriod) starts from no series, so the points are not drawn twice.
    this.series.clear();
    // Total mode reads only the first element, and any further elements are ignored. rewardData
    // must not be empty here, or get(0) throws IndexOutOfBoundsException.
    if (this.showTotal) {
      RewardChartData data = this.rewardData.get(0);
      RewardChartCandidate candidate = new RewardChartCandidate(null, null);

      // The legend label is the total_reward_by format filled with the current period's label, so
      // a period change needs a rebuild to update it.
      String format = MainApplication.getInstance().getString(R.string.total_reward_by);
      Object[] arrayOfObject = { MainApplication.getInstance().getString(this.period.getLabelResId()) };

      String str = String.format(format, Arrays.copyOf(arrayOfObject, 1));
      candidate.setName(str);
      this.legend.clear();
      this.legend.add(new Triple<>(colorAt(0), Boolean.TRUE, candidate));
      List<Entry> dt = new ArrayList<>();
      List<Integer> list = new ArrayList<>();

      int i = 0;
      for (DataItem dataItem : data.getData()) {
        dataItem.setColorState(colorAt(0));
        // Every pass adds the same value, the point count, so maxCount ends up equal to the number
        // of points: 7 items give 7, and none give 0.
        list.add(Integer.valueOf(data.getData().size()));
        // Each point's x is its position and its y is the item's value. The DataItem travels with
        // the entry, already tagged with the first colour.
        dt.add(new Entry(i, (float) dataItem.getValue(), dataItem));
        i++;
      }
      // The total mode has a single series, visible (flag 1), coloured like the first element.
      this.series.add(new Triple<>(colorAt(0), Integer.valueOf(1), dt));

      this.scrollOffset = 0.0F;
      Comparable<?> maxSeq = CollectionsKt.maxOrNull(list);
      this.maxCount = maxSeq != null ? ((Number) maxSeq).intValue() : 0;
    } else {
      // Elements without a candidate get no legend entry, but j still advances, so each entry
      // keeps the colour of its own element's index.
      this.legend.clear();

      int j = 0;
      for (RewardChartData chartData : this.rewardData) {
        if (chartData.getCandidate() != null) {
          String iColor = colorAt(j);
          this.legend.add(new Triple<>(iColor, Boolean.TRUE, chartData.getCandidate()));
        }
        j++;
      }

      List<Integer> maxVolSeries = new ArrayList<>();

      int i = 0;
      for (RewardChartData dataUnit : this.rewardData) {
        List<Entry> dataList = new ArrayList<>();

        // maxCount becomes the length of the longest series: sizes 5, 8 and 3 give 8.
        maxVolSeries.add(Integer.valueOf(dataUnit.getData().size()));
        int k = 0;
        for (DataItem dataItem : dataUnit.getData()) {
          // Every point of series i is tagged with colour i, the same colour given to the series
          // itself.
          dataItem.setColorState(colorAt(i));
          dataList.add(new Entry(k, (float) dataItem.getValue(), dataItem));
          k++;
        }
        this.series.add(new Triple<>(colorAt(i), Integer.valueOf(1), dataList));
        i++;
      }

      // scrollOffset is reset to 0 on every rebuild, and nothing else here changes it.
      this.scrollOffset = 0.0F;
      Comparable<?> maxSeq = CollectionsKt.maxOrNull(maxVolSeries);
      this.maxCount = maxSeq != null ? ((Number) maxSeq).intValue() : 0;
    }
  }

  @NotNull
  public final List<Triple<String, Integer, List<Entry>>> getSeries() {
    return this.series;
  }

  public final float getMaxCount() {
    return this.maxCount;
  }

  public final float getScrollOffset() {
    return this.scrollOffset;
  }

  @NotNull
  public final String colorAt(int index) {
    try {
      RewardChartData chartData = this.rewardData.get(index % this.rewardData.size());
      return "#" + chartData.getColor();
    } catch (Exception e) {
      // fall back to the default colour
    }
    return "#B3FFFFFF";
  }

  @NotNull
  public final String colorForCandidate(@Nullable String candidateId) {
    try {
      RewardChartData data = null;
      for (RewardChartData element : this.rewardData) {
        RewardChartCandidate candidate = element.getCandidate();
        Object id = candidate != null ? candidate.getId() : null;
        if (Intrinsics.areEqual(id, candidateId)) {
          data = element;
          break;
        }
      }
      if (data == null) {
        return "#B3FFFFFF";
      }
      return "#" + data.getColor();
    } catch (Exception e) {
      // fall back to the default colour
    }
    return "#B3FFFFFF";
  }

  @NotNull
  public final ChartPeriod getPeriod() {
    return this.period;
  }

  public final boolean isExpanded() {
    return this.expanded;
  }

  @NotNull
  public final ExpandState getExpandState() {
    return this.expandState;
  }

  @NotNull
  public final List<Triple<String, Boolean, RewardChartCandidate>> getLegend() {
    return this.legend;
  }

  public final boolean getShowTotal() {
    return this.showTotal;
  }

  /**
   * Unlike changePeriod, this only stores the period, so the series and legend keep the old label
   * until buildChartData runs again.
   */
  public final void setPeriod(@NotNull ChartPeriod ts) {
    this.period = ts;
  }

  public final void setExpanded(boolean z) {
    this.expanded = z;
  }

  public final void setExpandState(@NotNull ExpandState es) {
    this.expandState = es;
  }

  /**
   * Rebuilding clears the legend, so any entries hidden with toggleLegend come back shown.
   */
  public final void changePeriod(@NotNull ChartPeriod newTypePos) {
    this.period = newTypePos;
    buildChartData();
  }

  /**
   * Hiding sets the legend colour to #80FFFFFF and the series flag to -1. Showing restores
   * colorAt(index) and flag 1, while the series keeps its own colour throughout. index must be
   * valid in both lists, or get throws IndexOutOfBoundsException.
   */
  public final void toggleLegend(int index) {
    if (this.legend.get(index).getSecond().booleanValue()) {
      this.legend.set(index, new Triple<>("#80FFFFFF", Boolean.FALSE, this.legend.get(index).getThird()));
      this.series.set(index, new Triple<>(this.series.get(index).getFirst(), Integer.valueOf(-1), this.series.get(index).getThird()));
    } else {
      this.legend.set(index, new Triple<>(colorAt(index), Boolean.TRUE, this.legend.get(index).getThird()));
      this.series.set(index, new Triple<>(this.series.get(index).getFirst(), Integer.valueOf(1), this.series.get(index).getThird()));
    }
  }

  // Kotlin default-argument constructor: bit 4 of the mask means showTotal was omitted
  public RewardChartViewModel(Context context, List list, boolean showTotal, int mask, DefaultConstructorMarker marker) {
    // Any other bits of the mask are ignored.
    this(context, list, (mask & 4) != 0 ? false : showTotal);
  }
}
