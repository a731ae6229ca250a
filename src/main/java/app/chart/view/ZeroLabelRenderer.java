/*
 * A legend renderer that places a label matching zeroLabel, ignoring case, flush against the
 * chart's right edge less 5dp of padding. Every other label starts at the left padding. The
 * right-hand x is computed on first use and then reused. Example: chart width 1080, label width
 * 100 and padding 15 give x 965.
 */
package app.chart.view;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.renderer.LegendRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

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
        padding = Utils.convertDpToPixel(5f);
    }

    @Override
    public void drawLabel(Canvas c, float x, float y, String label) {
        // Only use precalculated x for drawing adjusted zero-label
        if (label.equalsIgnoreCase(zeroLabel)) {
            // Zero serves as "not yet computed", so the width is measured only once.
            if (cachedX == 0f) {
                float labelWidth = Utils.calcTextWidth(mLegendLabelPaint, label);
                cachedX = axis.getChartWidth() - labelWidth - padding;
            }
            x = cachedX;
        } else {
            x = padding;
        }

        c.drawText(label, x, y, mLegendLabelPaint);
    }
}
