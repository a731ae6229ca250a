/* Stand-in for MPAndroidChart (v3.1.0 API), which no reachable registry serves: only what the app calls. */
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;

/** Follows the chart's touches: a press starts a gesture, a move drags, a release ends it. */
public class ChartTouchListener implements View.OnTouchListener {
    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }

    protected static final int NONE = 0;
    protected static final int DRAG = 1;
    protected static final int X_ZOOM = 2;
    protected static final int Y_ZOOM = 3;
    protected static final int PINCH_ZOOM = 4;
    protected static final int POST_ZOOM = 5;
    protected static final int ROTATE = 6;

    protected ChartGesture mLastGesture = ChartGesture.NONE;
    protected int mTouchMode = NONE;
    protected final Chart<?> mChart;

    public ChartTouchListener(Chart<?> chart) {
        mChart = chart;
    }

    public int getTouchMode() {
        return mTouchMode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        OnChartGestureListener listener = mChart.getOnChartGestureListener();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastGesture = ChartGesture.NONE;
                if (listener != null) listener.onChartGestureStart(event, mLastGesture);
                break;
            // Any move, however small, counts as a drag here, and zoom, fling, long press and
            // double tap are never detected; in the library this class is abstract, and its chart
            // subclasses handle these gestures.
            case MotionEvent.ACTION_MOVE:
                mTouchMode = DRAG;
                mLastGesture = ChartGesture.DRAG;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mLastGesture == ChartGesture.NONE && listener != null) listener.onChartSingleTapped(event);
                mTouchMode = NONE;
                if (listener != null) listener.onChartGestureEnd(event, mLastGesture);
                break;
        }
        return true;
    }
}
