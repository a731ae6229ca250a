/* Stand-in for MPAndroidChart (v3.1.0 API), which no reachable registry serves: only what the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

/** A chart with an x axis and a y axis on each side, each side with its own value-to-pixel mapping. */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected XAxisRenderer mXAxisRenderer;
    protected Paint mGridBackgroundPaint;
    protected Paint mBorderPaint;
    protected Paint mYLabelPaint;
    protected boolean mDrawGridBackground = false;
    protected boolean mDrawBorders = false;
    protected boolean mHighlightPerDragEnabled = true;
    private boolean mCustomViewPortEnabled = false;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mChartTouchListener = new ChartTouchListener(this);
        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
        mBorderPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mYLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public XAxisRenderer getRendererXAxis() {
        return mXAxisRenderer;
    }

    public float getYChartMin() {
        return Math.min(mAxisLeft.mAxisMinimum, mAxisRight.mAxisMinimum);
    }

    public float getYChartMax() {
        return Math.max(mAxisLeft.mAxisMaximum, mAxisRight.mAxisMaximum);
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundPaint.setColor(color);
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setBorderWidth(float width) {
        mBorderPaint.setStrokeWidth(Utils.convertDpToPixel(width));
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
    }

    /** Fixed offsets around the content area, in pixels. */
    public void setViewPortOffsets(final float left, final float top, final float right, final float bottom) {
        // Applies the offsets at once; MPAndroidChart posts this work to the view's message queue
        // and also prepares its offset matrix there.
        mCustomViewPortEnabled = true;
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        prepareValuePxMatrix();
    }

    public void resetViewPortOffsets() {
        mCustomViewPortEnabled = false;
        calculateOffsets();
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) return;
        mData.notifyDataChanged();
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
        mXAxisRenderer.computeAxis(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum, false);
        mLegendRenderer.computeLegend(mData);
        calculateOffsets();
    }

    /** Room for the labels, the legend and the extra offsets, unless the offsets are fixed. */
    @Override
    protected void calculateOffsets() {
        if (!mCustomViewPortEnabled) {
            mYLabelPaint.setTextSize(mAxisLeft.getTextSize());
            // Each side reserves the width of the fixed string "0000" plus the axis's x offset;
            // MPAndroidChart measures the axis's longest formatted label instead.
            float left = mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled() ? Utils.calcTextWidth(mYLabelPaint, "0000") + mAxisLeft.getXOffset() : 0f;
            float right = mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled() ? Utils.calcTextWidth(mYLabelPaint, "0000") + mAxisRight.getXOffset() : 0f;
            float top = mExtraTopOffset + (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? mXAxis.mLabelRotatedHeight + mXAxis.getYOffset() * 2 : 0f);
            float bottom = mExtraBottomOffset + (mLegend.isEnabled() ? mLegend.getTextSize() + mLegend.getYOffset() * 2 : 0f);
            float minOffset = Utils.convertDpToPixel(10f);
            mViewPortHandler.restrainViewPort(Math.max(minOffset, left), Math.max(minOffset, top), Math.max(minOffset, right), Math.max(minOffset, bottom));
        }
        prepareValuePxMatrix();
    }

    protected void prepareValuePxMatrix() {
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisLeft.mAxisRange, mAxisLeft.mAxisMinimum);
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisRight.mAxisRange, mAxisRight.mAxisMinimum);
    }

    /** The pixel position of an entry of a data set on the given side. */
    public MPPointF getPosition(Entry e, YAxis.AxisDependency axis) {
        if (e == null) return null;
        MPPointD px = getTransformer(axis).getPixelForValues(e.getX(), e.getY());
        return MPPointF.getInstance((float) px.x, (float) px.y);
    }

    /**
     * The highlight of the entry nearest to a touch, for the app's own read-out (tap and drag highlighting stay off):
     * of each visible data set, the entry nearest by x, and of those
     * the one nearest to the touch's y within the maximum highlight distance. null without data.
     */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        // MPAndroidChart hands this lookup to the chart's highlighter; this stub searches the data
        // sets inline.
        if (mData == null) return null;
        float xValue = (float) mLeftAxisTransformer.getValuesByTouchPoint(x, y).x;
        Highlight closest = null;
        float distance = mMaxHighlightDistance;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (!set.isVisible()) continue;
            Entry e = set.getEntryForXValue(xValue, Float.NaN);
            if (e == null) continue;
            MPPointF px = getPosition(e, set.getAxisDependency());
            float d = Math.abs(px.y - y);
            if (d <= distance) {
                distance = d;
                closest = new Highlight(e.getX(), e.getY(), px.x, px.y, i);
            }
        }
        return closest;
    }

    @Override
    protected MPPointF getMarkerPosition(Highlight highlight) {
        IDataSet<? extends Entry> set = mData.getDataSetByIndex(highlight.getDataSetIndex());
        MPPointD px = getTransformer(set == null ? YAxis.AxisDependency.LEFT : set.getAxisDependency()).getPixelForValues(highlight.getX(), highlight.getY());
        return MPPointF.getInstance((float) px.x, (float) px.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) return;
        if (mDrawGridBackground) canvas.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        if (mDrawBorders) canvas.drawRect(mViewPortHandler.getContentRect(), mBorderPaint);
        // No grid lines or y-axis lines are drawn, unlike MPAndroidChart, which renders both
        // through its axis renderers.
        mXAxisRenderer.renderAxisLine(canvas);
        drawData(canvas);
        mXAxisRenderer.renderLimitLines(canvas);
        mXAxisRenderer.renderAxisLabels(canvas);
        drawYLabels(canvas, mAxisLeft, mLeftAxisTransformer, mViewPortHandler.contentLeft() - mAxisLeft.getXOffset(), Paint.Align.RIGHT);
        drawYLabels(canvas, mAxisRight, mRightAxisTransformer, mViewPortHandler.contentRight() + mAxisRight.getXOffset(), Paint.Align.LEFT);
        mLegendRenderer.renderLegend(canvas);
        drawDescription(canvas);
        drawMarkers(canvas);
    }

    /** The axis's minimum and maximum beside the content area. */
    private void drawYLabels(Canvas canvas, YAxis axis, Transformer transformer, float x, Paint.Align align) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return;
        mYLabelPaint.setTextSize(axis.getTextSize());
        mYLabelPaint.setColor(axis.getTextColor());
        mYLabelPaint.setTextAlign(align);
        // Only the minimum and maximum get labels; MPAndroidChart labels every computed entry of
        // the axis.
        for (float value : new float[]{axis.mAxisMinimum, axis.mAxisMaximum}) {
            float y = (float) transformer.getPixelForValues(0f, value).y;
            canvas.drawText(axis.getValueFormatter().getAxisLabel(value, axis), x, y, mYLabelPaint);
        }
    }

    protected abstract void drawData(Canvas canvas);
}
