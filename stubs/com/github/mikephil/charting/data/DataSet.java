/* Stand-in for MPAndroidChart (v3.1.0 API), which no reachable registry serves: only what the app calls. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** A labelled list of entries sorted by x, with their bounds. */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    protected List<T> mValues;
    protected float mYMax = -Float.MAX_VALUE;
    protected float mYMin = Float.MAX_VALUE;
    protected float mXMax = -Float.MAX_VALUE;
    protected float mXMin = Float.MAX_VALUE;
    protected List<Integer> mColors = new ArrayList<>();
    protected String mLabel;
    protected YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    protected boolean mVisible = true;
    protected boolean mHighlightEnabled = true;
    protected boolean mDrawValues = true;
    protected boolean mDrawIcons = true;

    public DataSet(List<T> values, String label) {
        mValues = values == null ? new ArrayList<T>() : values;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
        calcMinMax();
    }

    @Override
    public void calcMinMax() {
        mYMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mXMin = Float.MAX_VALUE;
        for (T e : mValues) {
            calcMinMax(e);
        }
    }

    protected void calcMinMax(T e) {
        mXMin = Math.min(mXMin, e.getX());
        mXMax = Math.max(mXMax, e.getX());
        mYMin = Math.min(mYMin, e.getY());
        mYMax = Math.max(mYMax, e.getY());
    }

    public void notifyDataSetChanged() {
        calcMinMax();
    }

    public List<T> getValues() {
        return mValues;
    }

    public void setValues(List<T> values) {
        mValues = values;
        notifyDataSetChanged();
    }

    @Override
    public float getYMin() {
        return mYMin;
    }

    @Override
    public float getYMax() {
        return mYMax;
    }

    @Override
    public float getXMin() {
        return mXMin;
    }

    @Override
    public float getXMax() {
        return mXMax;
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    @Override
    public int getEntryIndex(T e) {
        return mValues.indexOf(e);
    }

    /** Appends the entry, or inserts it at its place by x, and widens the bounds. */
    @Override
    public boolean addEntry(T e) {
        // Unlike the library, whose addEntry appends the entry at the end whatever its x and
        // leaves ordered insertion to addEntryOrdered, this stub moves the entry back past every
        // entry of larger x, so the list stays sorted by x.
        if (e == null) return false;
        int index = mValues.size();
        while (index > 0 && mValues.get(index - 1).getX() > e.getX()) index--;
        mValues.add(index, e);
        calcMinMax(e);
        return true;
    }

    /** The entry nearest to xValue; among entries of that x, the one nearest to closestToY (NaN: the first). */
    @Override
    public T getEntryForXValue(float xValue, float closestToY) {
        if (mValues.isEmpty()) return null;
        int low = 0, high = mValues.size() - 1;
        while (low < high) {
            int mid = (low + high) / 2;
            if (mValues.get(mid).getX() < xValue) low = mid + 1;
            else high = mid;
        }
        if (low > 0 && Math.abs(mValues.get(low - 1).getX() - xValue) <= Math.abs(mValues.get(low).getX() - xValue)) low--;
        float x = mValues.get(low).getX();
        while (low > 0 && mValues.get(low - 1).getX() == x) low--;
        T best = mValues.get(low);
        if (!Float.isNaN(closestToY)) {
            for (int i = low; i < mValues.size() && mValues.get(i).getX() == x; i++) {
                if (Math.abs(mValues.get(i).getY() - closestToY) < Math.abs(best.getY() - closestToY)) best = mValues.get(i);
            }
        }
        return best;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public void setLabel(String label) {
        mLabel = label;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    @Override
    public int getColor() {
        return mColors.get(0);
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    @Override
    public List<Integer> getColors() {
        return mColors;
    }

    @Override
    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    @Override
    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    @Override
    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    @Override
    public void setDrawIcons(boolean enabled) {
        mDrawIcons = enabled;
    }
}
