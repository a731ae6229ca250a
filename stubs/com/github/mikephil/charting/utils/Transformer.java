/* Stand-in for MPAndroidChart (v3.1.0 API), which no reachable registry serves: only what the app calls. */
package com.github.mikephil.charting.utils;

/** Maps values to pixels of the content rectangle and back, linearly. */
public class Transformer {
    protected final ViewPortHandler mViewPortHandler;
    protected float mXMin = 0f, mXRange = 1f, mYMin = 0f, mYRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        mXMin = xChartMin;
        // A zero range is taken as 1 here; the library instead sets that axis's scale to 0.
        mXRange = deltaX == 0f ? 1f : deltaX;
        mYMin = yChartMin;
        mYRange = deltaY == 0f ? 1f : deltaY;
    }

    public MPPointD getPixelForValues(float x, float y) {
        return MPPointD.getInstance(mViewPortHandler.contentLeft() + (x - mXMin) / mXRange * mViewPortHandler.contentWidth(),
                mViewPortHandler.contentBottom() - (y - mYMin) / mYRange * mViewPortHandler.contentHeight());
    }

    public MPPointD getValuesByTouchPoint(float x, float y) {
        float width = mViewPortHandler.contentWidth(), height = mViewPortHandler.contentHeight();
        return MPPointD.getInstance(mXMin + (x - mViewPortHandler.contentLeft()) / (width == 0f ? 1f : width) * mXRange,
                mYMin + (mViewPortHandler.contentBottom() - y) / (height == 0f ? 1f : height) * mYRange);
    }
}
