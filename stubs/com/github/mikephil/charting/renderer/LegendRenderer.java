/* Stand-in for MPAndroidChart (v3.1.0 API), which no reachable registry serves: only what the app calls. */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/** Lists the legend's entries in one row along the bottom of the chart: a square of colour, then the label. */
public class LegendRenderer extends Renderer {
    protected Paint mLegendLabelPaint;
    protected Paint mLegendFormPaint;
    protected Legend mLegend;

    public LegendRenderer(ViewPortHandler viewPortHandler, Legend legend) {
        super(viewPortHandler);
        mLegend = legend;
        mLegendLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLegendLabelPaint.setTextAlign(Paint.Align.LEFT);
        mLegendFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLegendFormPaint.setStyle(Paint.Style.FILL);
    }

    public Paint getLabelPaint() {
        return mLegendLabelPaint;
    }

    /** Entries from the data sets' labels and colours, unless the legend is custom. */
    public void computeLegend(ChartData<?> data) {
        if (mLegend.isLegendCustom() || data == null) return;
        List<LegendEntry> entries = new ArrayList<>();
        // Makes one entry per data set, with its first colour; for a plain data set of several
        // colours the library adds one entry per colour.
        for (IDataSet<?> set : data.getDataSets()) {
            entries.add(new LegendEntry(set.getLabel(), Legend.LegendForm.DEFAULT, Float.NaN, Float.NaN, null, set.getColor()));
        }
        mLegend.setEntries(entries);
    }

    public void renderLegend(Canvas c) {
        if (!mLegend.isEnabled()) return;
        mLegendLabelPaint.setTextSize(mLegend.getTextSize());
        mLegendLabelPaint.setColor(mLegend.getTextColor());
        float formSize = Utils.convertDpToPixel(mLegend.getFormSize());
        float x = mViewPortHandler.contentLeft() + mLegend.getXOffset();
        float y = mViewPortHandler.getChartHeight() - mLegend.getYOffset();
        // Entries form one row from the left with no wrapping, whatever the legend's alignment,
        // orientation or word-wrap settings, which the library applies.
        for (LegendEntry entry : mLegend.getEntries()) {
            if (entry.formColor != ColorTemplate.COLOR_SKIP && entry.formColor != ColorTemplate.COLOR_NONE && entry.form != Legend.LegendForm.NONE && entry.form != Legend.LegendForm.EMPTY) {
                mLegendFormPaint.setColor(entry.formColor);
                c.drawRect(x, y - formSize, x + formSize, y, mLegendFormPaint);
                x += formSize + formSize / 2f;
            }
            if (entry.label != null) {
                drawLabel(c, x, y, entry.label);
                x += Utils.calcTextWidth(mLegendLabelPaint, entry.label) + formSize;
            }
        }
    }

    protected void drawLabel(Canvas c, float x, float y, String label) {
        c.drawText(label, x, y, mLegendLabelPaint);
    }
}
