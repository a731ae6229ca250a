/*
 * A limit line whose look is fixed apart from its color and label position. Line and text share
 * the color given to the constructor. Text size, offsets and line width are constants, and there
 * is no dash or typeface. getFillColor gives a translucent version of the same color.
 */
package app.chart.view;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.core.graphics.ColorUtils;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.utils.Utils;

public class LimitLineStyle extends LimitLine {
    public final int color;
    public final String label;
    public final int labelColor;
    public final float limit;

    public LimitLineStyle(float limit, String label, int color, int labelPosition) {
        super(limit, label);
        this.limit = limit;
        this.label = label;
        this.color = color;
        this.labelColor = color;
        // The int is used as an ordinal of LimitLabelPosition; a value outside its range throws
        // ArrayIndexOutOfBoundsException.
        setLabelPosition(LimitLabelPosition.values()[labelPosition]);
    }

    @Override
    public int getLineColor() {
        return color;
    }

    @Override
    public float getTextSize() {
        // 10dp is converted to pixels for the current display on each call.
        return Utils.convertDpToPixel(10f);
    }

    @Override
    public Typeface getTypeface() {
        return null;
    }

    @Override
    public float getXOffset() {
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

    public int getFillColor() {
        // Alpha 200 of 255 keeps the color's RGB, so 0xFF2196F3 becomes 0xC82196F3.
        return ColorUtils.setAlphaComponent(color, 200);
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
