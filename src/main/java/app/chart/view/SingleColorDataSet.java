/*
 * A line data set drawn in one color, with circles, holes, dash effects, highlight indicators,
 * cubic intensity and fill alpha turned off by returning fixed values. Highlighting is reduced to
 * a plain flag that starts false. The set also carries an icon, an accent color and a line width
 * in public fields for callers to fill.
 */
package app.chart.view;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class SingleColorDataSet extends LineDataSet implements ILineDataSet {
    public boolean highlightEnabled = false;
    public float lineWidth = 2.5f;
    public Drawable icon;
    public int accentColor;

    public SingleColorDataSet(List<Entry> entries, String label, YAxis.AxisDependency axisDependency, int color) {
        super(entries, label);

        this.mAxisDependency = axisDependency;
        // The null guard and clear together leave exactly one color in the list, whatever the
        // parent constructor put there.
        if (mColors == null) mColors = new ArrayList<>();
        mColors.clear();
        mColors.add(color);
    }

    @Override
    public DashPathEffect getDashPathEffect() {
        return null;
    }

    @Override
    public DashPathEffect getDashPathEffectHighlight() {
        return null;
    }

    @Override
    public int getCircleHoleColor() {
        return 0;
    }

    /**
     * Only the flag is stored. isHighlightEnabled reads it back, so the set starts unhighlightable
     * until this is called with true.
     */
    @Override
    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    @Override
    public int getHighLightColor() {
        return 0;
    }

    @Override
    public boolean isDrawCircleHoleEnabled() {
        return false;
    }

    @Override
    public int getCircleColor(int distFromStart) {
        // Every index gets 0, which matches the count of 1 reported below.
        return 0;
    }

    @Override
    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    @Override
    public int getCircleColorCount() {
        return 1;
    }

    @Override
    public float getCircleRadius() {
        return 0;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return false;
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public boolean isHorizontalHighlightIndicatorEnabled() {
        return false;
    }

    @Override
    public float getCubicIntensity() {
        return 0;
    }

    @Override
    public boolean isVerticalHighlightIndicatorEnabled() {
        return false;
    }

    @Override
    public float getCircleHoleRadius() {
        return 0;
    }

    @Override
    public int getFillAlpha() {
        // An alpha of 0 makes any fill this set draws fully transparent.
        return 0;
    }
}
