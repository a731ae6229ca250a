/*
 * Replaces LineChart's single-line description drawing with a loop over the text split at
 * newlines. The last line sits on a baseline above the bottom offset, and each earlier line sits
 * one font height higher. getDescriptionY uses the same measures, so other drawing can be placed
 * above the block.
 */
package com.miromex.chargemonitor.ui.graphs.custom_mpandroid_chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.renderer.LegendRenderer;

/**
 * LineChart whose description may hold several lines, drawn upwards from the bottom right of the
 * content area.
 */
public class MyChart extends LineChart {

    public MyChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoDataGraph(String text) {
        // clear drops the data, so the chart shows the given no-data text instead.
        clear();
        setNoDataText(text);
    }

    public Legend customizeLegend(int textColor) {
        final Legend legend = getLegend();
        legend.setEnabled(true);
        legend.setTextColor(textColor);
        return legend;
    }

    public void setLegendRenderer(LegendRenderer legendRenderer) {
        // The chart draws its legend through this field, so a custom renderer takes over legend
        // drawing.
        mLegendRenderer = legendRenderer;
    }

    /**
     * Top of the description's first line, in this view's coordinates.
     */
    public float getDescriptionY() {
        return descriptionBaseline() - lines().length * lineHeight() - mDescPaint.getFontMetrics().descent;
    }

    @Override
    protected void drawDescription(Canvas c) {
        if (mDescription == null || !mDescription.isEnabled()) return;
        final String[] lines = lines();
        // The text is right-aligned, so x is its right edge: the view width less the right offset
        // and the description's x offset.
        final float x = getWidth() - mViewPortHandler.offsetRight() - mDescription.getXOffset();
        float y = descriptionBaseline() - (lines.length - 1) * lineHeight();
        for (String line : lines) {
            c.drawText(line, x, y, mDescPaint);
            y += lineHeight();
        }
    }

    private String[] lines() {
        // When the description is off, the array is empty, and getDescriptionY then gives the
        // baseline less the descent.
        return mDescription == null || !mDescription.isEnabled() ? new String[0] : mDescription.getText().split("\n");
    }

    private float descriptionBaseline() {
        // The paint takes the description's font and size here, before any measuring. lineHeight
        // is called after this, in getDescriptionY as well, so it uses those metrics.
        mDescPaint.setTypeface(mDescription.getTypeface());
        mDescPaint.setTextSize(mDescription.getTextSize());
        mDescPaint.setColor(mDescription.getTextColor());
        mDescPaint.setTextAlign(Paint.Align.RIGHT);
        return getHeight() - mViewPortHandler.offsetBottom() - mDescription.getYOffset();
    }

    private float lineHeight() {
        final Paint.FontMetrics metrics = mDescPaint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }
}
