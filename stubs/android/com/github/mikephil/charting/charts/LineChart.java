/*
 * Stand-in for MPAndroidChart's LineChart (not served here): draws each series as a line scaled
 * to the view, and on a tap shows the marker over the nearest entry.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private IMarker marker;
    private Entry highlighted;
    private int highlightedSet;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean drawGridBackground = true;
    private boolean drawBorders;
    private int borderColor = Color.BLACK;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        this.highlighted = null;
        invalidate();
    }

    /** Drops the data and the highlight. */
    public void clear() {
        this.data = null;
        this.highlighted = null;
        invalidate();
    }

    /**
     * The duration is ignored; unlike MPAndroidChart, which animates the lines in over that time,
     * this stub only redraws at once.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /**
     * These flags and the grid background flag are only stored; unlike MPAndroidChart, this stub
     * never pans, zooms or fills a grid background.
     */
    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
    }

    /** Picks the entry nearest to the given x (in entry units), or clears the pick with null. */
    public void highlightValue(Highlight highlight) {
        highlighted = null;
        if (highlight != null && data != null && highlight.getDataSetIndex() < data.getDataSetCount()) {
            highlightedSet = highlight.getDataSetIndex();
            float best = Float.MAX_VALUE;
            for (Entry e : data.getDataSets().get(highlightedSet).getEntries()) {
                float d = Math.abs(e.getX() - highlight.getX());
                if (d < best) {
                    best = d;
                    highlighted = e;
                }
            }
            if (highlighted != null && marker != null) {
                marker.refreshContent(highlighted, highlight);
            }
        }
        invalidate();
    }

    private float[] range() {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (xAxis.hasCustomRange()) {
            minX = xAxis.mAxisMinimum;
            maxX = xAxis.mAxisMaximum;
        }
        if (maxX <= minX) maxX = minX + 1;
        if (maxY <= minY) maxY = minY + 1;
        return new float[]{minX, maxX, minY, maxY};
    }

    private float px(float x, float[] r) {
        return getPaddingLeft() + (x - r[0]) / (r[1] - r[0]) * (getWidth() - getPaddingLeft() - getPaddingRight());
    }

    private float py(float y, float[] r) {
        return getHeight() - getPaddingBottom() - (y - r[2]) / (r[3] - r[2]) * (getHeight() - getPaddingTop() - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSetCount() == 0) return;
        float[] r = range();
        paint.setStyle(Paint.Style.STROKE);
        if (drawBorders) {
            paint.setColor(borderColor);
            paint.setStrokeWidth(1f);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
        // Unlike MPAndroidChart, only the series lines are drawn, always straight from point to
        // point, with no axes, labels, legend, circles, values or fill.
        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getEntries()) {
                if (first) path.moveTo(px(e.getX(), r), py(e.getY(), r));
                else path.lineTo(px(e.getX(), r), py(e.getY(), r));
                first = false;
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            canvas.drawPath(path, paint);
        }
        if (highlighted != null && marker != null) {
            marker.draw(canvas, px(highlighted.getX(), r), py(highlighted.getY(), r));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || data.getDataSetCount() == 0) return super.onTouchEvent(event);
        // Unlike MPAndroidChart, which also pans and zooms on drags, only ACTION_UP is handled
        // here, and it always picks from data set 0.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float[] r = range();
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            float x = width <= 0 ? r[0] : r[0] + (event.getX() - getPaddingLeft()) / width * (r[1] - r[0]);
            highlightValue(new Highlight(x, 0f, 0));
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
