package app.chart.view;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import components.VerticalAxis;

import data.DataPoint;
import data.LineSeriesBase;

import datasets.LineSeries;

import support.ObjectPool;

/**
 * Line data set drawn in one color with no circles, fill, cubic curve or highlight indicators;
 * most color getters return 0.
 */
public class SingleColorDataSet extends LineSeriesBase<DataPoint> implements LineSeries {
    /**
     * Pool is created here and returned by getPool.
     */
    public final ObjectPool pool = new ObjectPool(2);

    public boolean highlightEnabled = false;
    public float lineWidth = 2.5f;
    public Drawable icon;
    public int accentColor;

    public SingleColorDataSet(List<DataPoint> entries, String label, VerticalAxis.AxisSide axisDependency, int color) {
        super(entries, label);

        this.axisDependency = axisDependency;
        // Colors are cleared so the series holds exactly the one given color.
        if (colors == null) colors = new ArrayList<>();
        colors.clear();
        colors.add(color);
    }

    @Override
    public DashPathEffect getDashPathEffect() {
        return null;
    }

    @Override
    public DashPathEffect getHighlightDashPathEffect() {
        return null;
    }

    @Override
    public int getCircleHoleColor() {
        return 0;
    }

    @Override
    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    @Override
    public int getHighlightColor() {
        return 0;
    }

    @Override
    public int getFillColor() {
        return 0;
    }

    @Override
    public boolean isDrawCircleHoleEnabled() {
        return false;
    }

    @Override
    public int getCircleColor(int distFromStart) {
        return 0;
    }

    @Override
    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    @Override
    public int getCircleColorCount() {
        // Reports one circle color even though circles are disabled and getCircleColor returns 0.
        return 1;
    }

    @Override
    public ObjectPool getPool() {
        return pool;
    }

    @Override
    public float getCircleRadius() {
        return 0;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return false;
    }

    @Override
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
        return 0;
    }
}
