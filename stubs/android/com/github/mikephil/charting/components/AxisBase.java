/*
 * Stand-in for MPAndroidChart's AxisBase (not served here): the options of an axis and its range.
 */
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    protected int axisLineColor = 0xFF808080;
    protected int gridColor = 0xFF808080;
    protected boolean drawAxisLine = true;
    protected boolean drawGridLines = true;
    protected boolean drawLabels = true;
    protected boolean customRange;
    public float mAxisMinimum;
    public float mAxisMaximum;

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    /** Sets the range of the axis from the smallest and largest value it shows. */
    public void calculate(float dataMin, float dataMax) {
        this.mAxisMinimum = dataMin;
        this.mAxisMaximum = dataMax;
        this.customRange = true;
    }

    public boolean hasCustomRange() {
        return customRange;
    }
}
