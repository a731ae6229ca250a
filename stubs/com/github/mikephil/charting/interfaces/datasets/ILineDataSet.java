/* Stand-in for MPAndroidChart (v3.1.0 API), which no reachable registry serves: only what the app calls. */
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
    float getLineWidth();

    void setDrawFilled(boolean filled);

    boolean isDrawFilledEnabled();

    int getFillColor();

    Drawable getFillDrawable();

    int getFillAlpha();

    DashPathEffect getDashPathEffect();
}
