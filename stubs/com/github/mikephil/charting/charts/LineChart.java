/* Stand-in for MPAndroidChart (v3.1.0 API), which no reachable registry serves: only what the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;

/** Draws each visible data set as a plain line in its colour. */
public class LineChart extends BarLineChartBase<LineData> {
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void drawData(Canvas canvas) {
        // This draws only a straight line through each set's entries. Unlike the library's
        // renderer, it draws no circles, fills, value labels or cubic curves, and a set with fewer
        // than two entries draws nothing.
        mLinePaint.setStyle(Paint.Style.STROKE);
        for (ILineDataSet set : mData.getDataSets()) {
            if (!set.isVisible() || set.getEntryCount() < 2) continue;
            Transformer transformer = getTransformer(set.getAxisDependency());
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                MPPointD px = transformer.getPixelForValues(e.getX(), e.getY());
                if (i == 0) path.moveTo((float) px.x, (float) px.y);
                else path.lineTo((float) px.x, (float) px.y);
            }
            mLinePaint.setColor(set.getColor());
            mLinePaint.setStrokeWidth(set.getLineWidth());
            mLinePaint.setPathEffect(set.getDashPathEffect());
            canvas.drawPath(path, mLinePaint);
        }
    }
}
