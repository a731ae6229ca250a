/* Stand-in for MPAndroidChart (v3.1.0 API), which no reachable registry serves: only what the app calls. */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** The x axis along the top of the content area, its labels above it and its limit lines across. */
public class XAxisRenderer extends AxisRenderer {
    protected XAxis mXAxis;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans, xAxis);
        mXAxis = xAxis;
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void computeAxis(float min, float max, boolean inverted) {
        computeAxisValues(min, max);
    }

    @Override
    protected void computeAxisValues(float min, float max) {
        super.computeAxisValues(min, max);
        computeSize();
    }

    protected void computeSize() {
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        String longest = "";
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            String label = mXAxis.getFormattedLabel(i);
            if (label.length() > longest.length()) longest = label;
        }
        FSize size = Utils.calcTextSize(mAxisLabelPaint, longest);
        mXAxis.mLabelWidth = Math.round(size.width);
        mXAxis.mLabelHeight = Math.round(size.height);
        // The rotated sizes copy the plain ones, so the label rotation angle has no effect here;
        // the library derives them from that angle.
        mXAxis.mLabelRotatedWidth = mXAxis.mLabelWidth;
        mXAxis.mLabelRotatedHeight = mXAxis.mLabelHeight;
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) return;
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        // Labels always go above the content area, which matches the library only for the top
        // position; the library places them according to the axis position.
        drawLabels(c, mViewPortHandler.contentTop() - mXAxis.getYOffset(), MPPointF.getInstance(0.5f, 1f));
    }

    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            MPPointD px = mTrans.getPixelForValues(mXAxis.mEntries[i], 0f);
            drawLabel(c, mXAxis.getFormattedLabel(i), (float) px.x, pos, anchor, 0f);
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isDrawAxisLineEnabled() || !mXAxis.isEnabled()) return;
        mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
        c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(), mViewPortHandler.contentRight(), mViewPortHandler.contentTop(), mAxisLinePaint);
    }

    @Override
    public void renderLimitLines(Canvas c) {
        for (LimitLine line : mXAxis.getLimitLines()) {
            if (!line.isEnabled()) continue;
            float x = (float) mTrans.getPixelForValues(line.getLimit(), 0f).x;
            mLimitLinePaint.setStyle(Paint.Style.STROKE);
            mLimitLinePaint.setColor(line.getLineColor());
            mLimitLinePaint.setStrokeWidth(line.getLineWidth());
            mLimitLinePaint.setPathEffect(line.getDashPathEffect());
            c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mLimitLinePaint);
            String label = line.getLabel();
            if (label == null || label.isEmpty()) continue;
            mLimitLinePaint.setPathEffect(null);
            mLimitLinePaint.setStyle(line.getTextStyle());
            mLimitLinePaint.setStrokeWidth(0.5f);
            mLimitLinePaint.setColor(line.getTextColor());
            mLimitLinePaint.setTypeface(line.getTypeface());
            mLimitLinePaint.setTextSize(line.getTextSize());
            LimitLine.LimitLabelPosition position = line.getLabelPosition();
            boolean right = position == LimitLine.LimitLabelPosition.RIGHT_TOP || position == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
            boolean top = position == LimitLine.LimitLabelPosition.LEFT_TOP || position == LimitLine.LimitLabelPosition.RIGHT_TOP;
            mLimitLinePaint.setTextAlign(right ? Paint.Align.LEFT : Paint.Align.RIGHT);
            float labelX = right ? x + line.getXOffset() : x - line.getXOffset();
            float labelY = top ? mViewPortHandler.contentTop() + line.getYOffset() + Utils.calcTextHeight(mLimitLinePaint, label)
                    : mViewPortHandler.contentBottom() - line.getYOffset();
            c.drawText(label, labelX, labelY, mLimitLinePaint);
        }
    }
}
