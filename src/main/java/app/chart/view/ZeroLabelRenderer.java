package app.chart.view;

import android.graphics.Canvas;

import components.Legend;

import renderer.LegendRenderer;

import utils.ChartUtils;
import utils.ViewPortHandler;

/**
 * Draws the zero label flush right inside the chart and all other labels at the left padding.
 */
public class ZeroLabelRenderer extends LegendRenderer {
    /** Label to be drawn right adjusted */
    public final String zeroLabel;
    public final ViewPortHandler axis;
    public final float padding;
    public float cachedX;

    public ZeroLabelRenderer(ViewPortHandler axis, Legend legend, String zeroLabel) {
        super(axis, legend);
        this.axis = axis;
        this.zeroLabel = zeroLabel;
        padding = ChartUtils.convertDpToPixel(5f);
    }

    @Override
    public void drawLabel(Canvas c, float x, float y, String label) {
        // Only use precalculated x for drawing adjusted zero-label
        if (label.equalsIgnoreCase(zeroLabel)) {
            // Zero doubles as "not computed", so the width is measured once; a chartWidth change
            // later is not picked up.
            if (cachedX == 0f) {
                float labelWidth = ChartUtils.calcTextWidth(labelPaint, label);
                // With chartWidth 1000, label width 40 and padding 10, x is 950.
                cachedX = axis.chartWidth - labelWidth - padding;
            }
            x = cachedX;
        } else {
            x = padding;
        }

        c.drawText(label, x, y, labelPaint);
    }
}
