/* Stand-in for MPAndroidChart (v3.1.0 API), which no reachable registry serves: only what the app calls. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Declares only some of the library interface's methods; the library's version also has methods
 * such as addEntryOrdered, removeEntry and clear.
 */
public interface IDataSet<T extends Entry> {
    float getYMin();

    float getYMax();

    float getXMin();

    float getXMax();

    int getEntryCount();

    T getEntryForIndex(int index);

    T getEntryForXValue(float xValue, float closestToY);

    int getEntryIndex(T e);

    boolean addEntry(T e);

    void calcMinMax();

    String getLabel();

    void setLabel(String label);

    YAxis.AxisDependency getAxisDependency();

    int getColor();

    List<Integer> getColors();

    void setVisible(boolean visible);

    boolean isVisible();

    void setHighlightEnabled(boolean enabled);

    boolean isHighlightEnabled();

    void setDrawValues(boolean enabled);

    boolean isDrawValuesEnabled();

    void setDrawIcons(boolean enabled);
}
