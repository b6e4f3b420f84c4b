/*
 * Draws a reward line chart inside a list cell, with five period buttons, an expand/collapse
 * toggle and a legend split across two columns. onBindViewHolder stores the holder, then does
 * either a full bind (listeners, buttons, chart, legend) or, when the payload is a new view model,
 * swaps the item in and redraws buttons, chart and legend. Taps on buttons, the toggle and legend
 * entries update only local UI state and then report through Callback. Every private helper
 * dereferences the holder field, so none may run before onBindViewHolder has set it. The nested
 * ChartMarker places its tooltip left or right of the touched point depending on which half of the
 * x range the point lies in.
 */
package app.home.asset.cell

import com.jaychang.srv.Updatable
import com.jaychang.srv.kae.SimpleViewHolder
import com.jaychang.srv.kae.SimpleCell
import androidx.core.content.ContextCompat
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet.Mode.CUBIC_BEZIER
import app.candidate.detail.RewardChartViewModel
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.model.pojo.reward.rewardChart.DataItem
import app.wallet.core.util.AppLogger
import app.wallet.util.AppConstants as Constant
import app.wallet.util.DateUtils
import app.wallet.util.DeviceUtil
import app.wallet.util.ScaleTouchListener
import app.wallet.util.Toaster
import com.zoidpay.zoidpaywallet.R
import com.github.mikephil.charting.components.Legend.LegendForm.LINE
import com.github.mikephil.charting.components.MarkerView as h_2
import com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM
import com.github.mikephil.charting.components.YAxis.YAxisLabelPosition.OUTSIDE_CHART
import com.github.mikephil.charting.utils.MPPointF as d_2
import kotlinx.android.synthetic.main.item_cell_chart.*
import kotlinx.android.synthetic.main.item_chart_legion.view.*

class RewardChartCell(item: RewardChartViewModel, val callback: Callback):
    SimpleCell<RewardChartViewModel>(item), Updatable<RewardChartViewModel> {
    // Events sent to the owner. Before calling them, the cell changes at most its own item's
    // period and the toggle's tag.
    interface Callback {
        fun onExpandStateChanged(state: Constant.ExpandState)
        fun onPeriodChanged(state: Constant.ChartPeriod)
        fun onItemClicked(item: RewardChartViewModel, index: Int)
    }

    // Holds the holder from the latest bind. All helpers use holder!!, so calling one before the
    // first bind throws.
    private var holder: SimpleViewHolder? = null

    // Reset in onBindViewHolder whenever a different holder arrives, so the new holder's views
    // also get their click listeners.
    private var listenersBound = false

    // Switches a period button between its selected and unselected background drawable and text
    // colour.
    private fun styleButton(ctx: Context, btn: FontText, selected: Boolean) {
        btn.background = if (selected)
            ContextCompat.getDrawable(ctx, R.drawable.bg_reward_btn)
        else
            ContextCompat.getDrawable(ctx, R.drawable.bg_transparent)

        btn.setTextColor(
            if (selected)
                ContextCompat.getColor(ctx, R.color.c191d34)
            else
                ContextCompat.getColor(ctx, R.color.c_white_50)
        )
    }

    private fun bindClickListeners(ctx: Context) {
        // Listeners are attached on the first bindData for each holder; later binds and payload
        // updates on that holder reuse them.
        if (listenersBound) return
        listenersBound = true

        // toggleMode reads this tag, not the item's expandState, as the current state. The tag is
        // written only here and in toggleMode.
        holder!!.btnSwitchMode.tag = Constant.ExpandState.COLLAPSE
        holder!!.btnSwitchMode.setOnClickListener { toggleMode(ctx) }

        holder!!.RSBtnEpoch.setOnClickListener { selectPeriod(ctx, Constant.ChartPeriod.EPOCH) }
        holder!!.RSBtnDaily.setOnClickListener { selectPeriod(ctx, Constant.ChartPeriod.DAILY) }
        holder!!.RSBtnWeekly.setOnClickListener { selectPeriod(ctx, Constant.ChartPeriod.WEEKLY) }
        holder!!.RSBtnMonthly.setOnClickListener { selectPeriod(ctx, Constant.ChartPeriod.MONTHLY) }
        holder!!.RSBtnYearly.setOnClickListener { selectPeriod(ctx, Constant.ChartPeriod.YEARLY) }
    }

    // Clears the selection on all five buttons, then highlights the one matching the item's
    // period. A period outside these five leaves every button unselected.
    private fun updateTypeButtons(ctx: Context) {
        styleButton(ctx, holder!!.RSBtnEpoch, false)
        styleButton(ctx, holder!!.RSBtnDaily, false)
        styleButton(ctx, holder!!.RSBtnWeekly, false)
        styleButton(ctx, holder!!.RSBtnMonthly, false)
        styleButton(ctx, holder!!.RSBtnYearly, false)
        when(getItem().period) {
            Constant.ChartPeriod.EPOCH -> { styleButton(ctx, holder!!.RSBtnEpoch, true) }
            Constant.ChartPeriod.DAILY -> { styleButton(ctx, holder!!.RSBtnDaily, true) }
            Constant.ChartPeriod.WEEKLY -> { styleButton(ctx, holder!!.RSBtnWeekly, true) }
            Constant.ChartPeriod.MONTHLY -> { styleButton(ctx, holder!!.RSBtnMonthly, true) }
            Constant.ChartPeriod.YEARLY -> { styleButton(ctx, holder!!.RSBtnYearly, true) }
            else -> {}
        }
        // The label follows the item's expandState, while visibility follows isExpanded. A later
        // tap on the toggle overwrites this label in toggleMode.
        holder!!.btnSwitchMode.text =
            if (getItem().expandState == Constant.ExpandState.COLLAPSE) {
                ctx.getText(R.string.tap_here_expand)
            } else {
                ctx.getText(R.string.tap_here_collapse)
            }
        holder!!.btnSwitchMode.visibility = if (getItem().isExpanded) View.VISIBLE else View.GONE
    }

    //region ---------------------PRIVATE METHODS----------------
    private fun updateWithItem(context: Context, data: RewardChartViewModel) {
        AppLogger.debug("updateData: ${data.period}")
        // Must run first, because every step after it reads getItem().
        setItem(data)
        updateTypeButtons(context)
        setupChart(context, true)
        populateLegend(context)
    }

    // Copies the series entries into a new list and colours the line by parsing the series' first
    // value. A malformed colour string throws, and setupChart's catch handles it.
    private fun createDataSet(ctx: Context, seriesItem: Triple<String, Int, List<Entry>>): com.github.mikephil.charting.data.LineDataSet {
        val temp = ArrayList<Entry>()

        for (e in seriesItem.third) {
            temp.add(e)
        }

        val set = com.github.mikephil.charting.data.LineDataSet(temp, "HEHE")
        set.setDrawIcons(false)
        set.setColor(Color.parseColor(seriesItem.first))
        set.setLineWidth(1.2f)
        set.setDrawCircleHole(true)
        set.setFormLineWidth(1f)
        set.setMode(CUBIC_BEZIER)
        set.setFormSize(15f)
        set.setValueTextSize(9f)
        set.disableDashedLine()
        set.setDrawValues(false)
        set.setDrawCircles(false)
        set.setDrawFilled(false)
        set.setDrawHighlightIndicators(false)

        return set
    }

    // Clears and reconfigures the whole chart on each call. Any exception is logged and its
    // message shown as a toast.
    private fun setupChart(ctx: Context, isUpdate: Boolean) {
        try {
            val chart = holder!!.chart

            chart.clear()
            chart.setBackgroundColor(Color.TRANSPARENT)

            val desc = chart.description
            desc.setEnabled(false)
            chart.setTouchEnabled(true)
            chart.setDrawGridBackground(false)
            chart.setDragEnabled(true)
            chart.setScaleEnabled(true)
            chart.setPinchZoom(true)

            val l = chart.legend
            l.setEnabled(false)

            chart.setBackgroundColor(ContextCompat.getColor(ctx, R.color.transparent))
            chart.setDrawBorders(false)
            chart.setBorderColor(ContextCompat.getColor(ctx, R.color.c878787))

            // The marker receives maxCount as its width, so its left/right choice compares an
            // entry's x with maxCount/2. With maxCount 30, a point at x 10 gets its tooltip drawn
            // to the right.
            val mv = ChartMarker(ctx, R.layout.item_chart_marker, getItem().maxCount.toFloat())
            mv.setChartView(chart) // For bounds control
            chart.setMarker(mv)

            val xAxis = chart.xAxis
            xAxis.setDrawLabels(false)
            // Sets the x-axis range from the item's scrollOffset up to maxCount.
            xAxis.calculate(getItem().scrollOffset.toFloat(), getItem().maxCount.toFloat())
            xAxis.setAxisLineColor(ContextCompat.getColor(ctx, R.color.transparent))
            xAxis.setPosition(BOTTOM)
            xAxis.setDrawAxisLine(false)
            xAxis.setDrawGridLines(false)
            xAxis.setGridColor(ContextCompat.getColor(ctx, R.color.c_white_10))

            val leftAxis = chart.axisLeft
            leftAxis.let {
                it.setDrawLabels(true)
                it.setAxisLineColor(ContextCompat.getColor(ctx, R.color.transparent))
                it.setPosition(OUTSIDE_CHART)
                it.setDrawAxisLine(false)
                it.setDrawGridLines(true)
                it.setGridColor(ContextCompat.getColor(ctx, R.color.c_white_10))
                it.setTextColor(ContextCompat.getColor(ctx, R.color.c_white))
            }

            val rightAxis = chart.axisRight
            rightAxis.setDrawLabels(false)
            rightAxis.setAxisLineColor(ContextCompat.getColor(ctx, R.color.transparent))
            rightAxis.setPosition(OUTSIDE_CHART)
            rightAxis.setDrawAxisLine(false)
            rightAxis.setDrawGridLines(false)

            val sets = ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet>()
            // Only series whose second value equals 1 are plotted. If none match, the chart gets a
            // LineData with no sets.
            for (seriesItem in getItem().series) {
                if (seriesItem.second == 1) {
                    sets.add(createDataSet(ctx, seriesItem))
                }
            }

            chart.setData(com.github.mikephil.charting.data.LineData(sets))
            // Animates the x direction over 100 ms.
            chart.animateX(100)

            val chartLegend = chart.legend
            chartLegend.let {
                it.setForm(LINE)
            }
        } catch (e: Exception) {
            AppLogger.error(e)
            Toaster.show(e.localizedMessage)
        }
    }

    // Empties both columns first, so repeated binds don't stack duplicate rows. The index i picks
    // each row's colour through colorAt(i) and is passed back to the owner on tap.
    private fun populateLegend(ctx: Context) {
        try {
            holder!!.containerInfo1.removeAllViews()
            holder!!.containerInfo2.removeAllViews()
            for ((i, validatorItem) in getItem().legend.withIndex()) {
                val view = LayoutInflater.from(ctx).inflate(R.layout.item_chart_legion, null)
                view.view1.setBackgroundColor(Color.parseColor(getItem().colorAt(i)))
                view.view2.text = validatorItem.third.name
                view.view2.setTextColor(Color.parseColor(getItem().colorAt(i)))
                view.tag = validatorItem.third
                view.setOnTouchListener(ScaleTouchListener(object: ScaleTouchListener.Callback{
                    override fun onTapped(v: View?) {
                        callback.onItemClicked(getItem(), i)
                    }
                }))

                // even entries go to the first column, odd ones to the second
                if (i%2 == 0) {
                    // With five entries, indices 0, 2 and 4 land in the first column and 1 and 3
                    // in the second.
                    holder!!.containerInfo1.addView(view)
                } else {
                    holder!!.containerInfo2.addView(view)
                }
            }

            // The second column shows only when showTotal is false and the legend size is not 1.
            // So an empty legend with showTotal false still shows the (empty) second column.
            if (!getItem().showTotal && getItem().legend.size != 1) {
                holder!!.containerInfo2.visibility = View.VISIBLE
            } else {
                holder!!.containerInfo2.visibility = View.GONE
            }
        } catch (e: Exception) {
            AppLogger.error(e)
        }
    }

    // Flips the tag between COLLAPSE and EXPAND and updates the label to offer the opposite
    // action. The cast relies on bindClickListeners having set the tag before this listener
    // existed.
    private fun toggleMode(ctx: Context) {
        var collapseMode = Constant.ExpandState.COLLAPSE
        if (holder!!.btnSwitchMode.tag as Constant.ExpandState == Constant.ExpandState.COLLAPSE) {
            collapseMode = Constant.ExpandState.EXPAND
            holder!!.btnSwitchMode.text = ctx.getString(R.string.tap_here_collapse)
        } else {
            holder!!.btnSwitchMode.text = ctx.getString(R.string.tap_here_expand)
        }

        holder!!.btnSwitchMode.tag = collapseMode

        callback.onExpandStateChanged(state = collapseMode)
    }

    // Changes the item's period in place and restyles the buttons at once, so the selection shows
    // before the owner sends new data. The chart is not redrawn here.
    private fun selectPeriod(ctx: Context, type: Constant.ChartPeriod) {
        AppLogger.debug("onTypeBtnClicked: $type ${getItem().period}")
        getItem().period = type
        updateTypeButtons(ctx)
        callback.onPeriodChanged(state = type)
    }
    //endregion

    @SuppressLint("ViewConstructor")
    class ChartMarker(context: Context?, layoutResource: Int, private var chartWidth: Float): h_2(context, layoutResource) {
        /**
         * Holds the entry from the latest refreshContent. getOffset reads it to choose the tooltip
         * side.
         */
        var e: Entry? = null

        var container: LinearLayout? = null
        var txt1: FontText? = null
        var txt2: FontText? = null

        init {
            container = findViewById(R.id.marker_container)
            txt1 = findViewById(R.id.marker_txt1)
            txt2 = findViewById(R.id.marker_txt2)
        }

        // callbacks every time the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        override fun refreshContent(e: Entry?, highlight: com.github.mikephil.charting.highlight.Highlight?) {
            this.e = e

            // Points in the left half use the second background with 20 dp left padding. Points in
            // the right half use the first background with 20 dp on the right. A null entry throws
            // here.
            if (e!!.getX() < chartWidth/2) {
                container?.setBackgroundResource(R.drawable.ic_bg_chart_marker_2)
                container?.setPadding(DeviceUtil.dpToPx(20), DeviceUtil.dpToPx(4), DeviceUtil.dpToPx(8), DeviceUtil.dpToPx(4))
            } else {
                container?.setBackgroundResource(R.drawable.ic_bg_chart_marker_1)
                container?.setPadding(DeviceUtil.dpToPx(8), DeviceUtil.dpToPx(4), DeviceUtil.dpToPx(20), DeviceUtil.dpToPx(4))
            }

            // set the entry-value as the display text
            val item = e.getData() as DataItem
            // A time of -1 shows the epoch number through the string resource. Any other time is
            // passed to formatTimestamp with the pattern "MMM dd yyyy" and 1000.
            txt1?.text = if (item.time == -1) context.getString(R.string.epoch_number).format(item.epoch)
                                else with(DateUtils.Companion) { formatTimestamp(item.time.toLong(), "MMM dd yyyy", 1000) }
            // Always shows four decimals, so a value of 12.3 appears as "12.3000". Entry data must
            // be a DataItem, or the cast above throws.
            txt2?.text = String.format("%.4f", item.value.toFloat())
            txt2?.setTextColor(Color.parseColor(item.colorState))

            super.refreshContent(e, highlight)
        }

        /**
         * For a left-half point, the box starts 2 dp left of the point and extends right. For a
         * right-half point, it shifts left by its full width less 2 dp. Both are centred
         * vertically. With no entry stored, the box sits centred above the point.
         */
        override fun getOffset(): d_2 {
            return if (e != null) {
                if (e!!.getX() < chartWidth/2) {
                    d_2.getInstance(
                        0.0f - DeviceUtil.dpToPx(2), (-height / 2).toFloat()
                    )
                } else {
                    d_2.getInstance(
                        -width.toFloat() + DeviceUtil.dpToPx(2), (-height / 2).toFloat()
                    )
                }
            } else {
                d_2(
                    -(width / 2).toFloat(), (-height).toFloat()
                )
            }
        }
    }

    override fun getLayoutRes() = R.layout.item_cell_chart

    // Returns the new view model itself as the payload. onBindViewHolder recognises it by type and
    // takes the lighter update path.
    override fun getChangePayload(newItem: RewardChartViewModel): Any {
        AppLogger.debug("getChangePayload: $newItem")
        return newItem
    }

    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int, context: Context, payload: Any?) {
        // Compares by identity, so binding a recycled holder for the first time re-attaches its
        // listeners.
        if (this.holder !== holder) listenersBound = false
        this.holder = holder

        if (payload is RewardChartViewModel) {
            updateWithItem(context, payload)
        } else {
            bindData(context)
        }
    }

    // Always reports a change, so every new item reaches the cell as an update.
    override fun areContentsTheSame(newItem: RewardChartViewModel): Boolean = false

    // Full bind: attaches listeners if needed, then styles buttons, builds the chart and fills the
    // legend from the current item.
    private fun bindData(context: Context) {
        AppLogger.debug("bindData: ")
        bindClickListeners(context)
        updateTypeButtons(context)
        setupChart(context, false)
        populateLegend(context)
    }
}
