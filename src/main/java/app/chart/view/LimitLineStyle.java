package app.chart.view;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;

import components.ReferenceLine;

import graphics.ColorUtils;

import utils.ChartUtils;

/**
 * Limit line with fixed styling: solid 2px line, 10dp filled label, no typeface or dash.
 */
public class LimitLineStyle extends ReferenceLine {
    public final int color;
    public final String label;
    public final int labelColor;
    public final float limit;

    public LimitLineStyle(float limit, String label, int color, int labelColor) {
        super(limit, label);
        this.limit = limit;
        this.label = label;
        this.color = color;
        this.labelColor = labelColor;
    }

    @Override
    public int getLineColor() {
        return color;
    }

    @Override
    public float getTextSize() {
        return ChartUtils.convertDpToPixel(10f);
    }

    @Override
    public Typeface getTypeface() {
        return null;
    }

    @Override
    public float getXOffset() {
        // Offsets are raw values, not converted from dp.
        return 5f;
    }

    @Override
    public float getYOffset() {
        return 5f;
    }

    @Override
    public DashPathEffect getDashPathEffect() {
        return null;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getTextColor() {
        return labelColor;
    }

    @Override
    public float getLimit() {
        return limit;
    }

    @Override
    public int getFillColor() {
        // Fill uses the line color with alpha 200 of 255.
        return ColorUtils.withAlpha(color, 200);
    }

    @Override
    public float getLineWidth() {
        return 2f;
    }

    @Override
    public Paint.Style getTextStyle() {
        return Paint.Style.FILL;
    }

}
