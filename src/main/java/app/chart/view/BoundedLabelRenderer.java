/*
 * Renders an X axis either the usual way or, when customDrawing is set, as one text label above
 * the content area with an axis line along its top edge. In custom mode, computeAxisValues keeps a
 * single axis entry and records the height of text. drawLabels centers text at positionX, clamped
 * so it stays within the content rect's horizontal bounds. That clamp relies on placeholderWidth
 * and labelWidth, which stay 0 until measureLabels has run.
 */
package app.chart.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BoundedLabelRenderer extends XAxisRenderer {

    public final Rect textBounds = new Rect();
    public int labelWidth;
    public int placeholderWidth;
    public String label;
    public String text = "";
    public float positionX = 0f;
    /** When this is true, then custom drawing is enabled */
    public boolean customDrawing = false;

    public BoundedLabelRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    public void computeAxisValues(float min, float max) {
        if (!customDrawing) {
            super.computeAxisValues(min, max);
        }

        if (customDrawing) {
            // Adjust first entry. LabelEntryCount is fixed to 1
            mAxis.mEntryCount = 1;
            // The one entry keeps its default value of 0.
            mAxis.mEntries = new float[1];

            // Measured from text, the same string drawLabels draws, so the reserved height fits
            // it.
            String longest = text;

            FSize labelSize = Utils.calcTextSize(mAxisLabelPaint, longest);
            float labelWidth = labelSize.width;
            float labelHeight = Utils.calcTextHeight(mAxisLabelPaint, longest);

            // With 0 degrees the rotated size equals the plain width and height.
            FSize labelRotatedSize = Utils.getSizeOfRotatedRectangleByDegrees(labelWidth, labelHeight,
                    0f);

            mXAxis.mLabelRotatedHeight = Math.round(labelRotatedSize.height);

            // FSize objects come from the library's pool, so both are handed back once their
            // values are read.
            FSize.recycleInstance(labelRotatedSize);
            FSize.recycleInstance(labelSize);
        }
    }

    @Override
    public void drawLabel(Canvas c, String text, float x, float y, MPPointF anchor,
                             float angleDegrees) {
        if (customDrawing) {
            Utils.drawXAxisValue(c, text, x, y, mAxisLabelPaint, anchor, 0f);
        } else {
            super.drawLabel(c, text, x, y, anchor, angleDegrees);
        }
    }

    @Override
    public void drawLabels(Canvas c, float x, MPPointF anchor) {
        if (!customDrawing) {
            super.drawLabels(c, x, anchor);
        }
        if (customDrawing) {
            MPPointF alignPoint = MPPointF.getInstance(0, 0);
            // Anchor (0.5, 1) centers the text on x and puts its bottom edge at y.
            alignPoint.x = 0.5f;
            alignPoint.y = 1f;

            final String label = text;
            float centerX = positionX;

            // The label's center can't go left of the content left plus half the "0:00" width, or
            // right of the content right minus half labelWidth. Example: left 40, placeholderWidth
            // 60 gives min 70, so positionX 50 draws at 70. With right 1000 and labelWidth 80,
            // positionX 990 draws at 960.
            float min = mViewPortHandler.getContentRect().left + placeholderWidth / 2f;
            if (positionX < min) {
                centerX = min;
            } else {
                float max = mViewPortHandler.getContentRect().right - labelWidth / 2f;
                if (positionX > max) {
                    centerX = max;
                }
            }

            float yOffset = mXAxis.getYOffset();
            // Subtracting the offset lifts the baseline point above the content area's top edge.
            float y = mViewPortHandler.getContentRect().top - yOffset;

            drawLabel(c, label, centerX, y, alignPoint, 0f);
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!customDrawing) {
            super.renderAxisLine(c);
        } else {
            // These are the same enable checks the base renderer applies before drawing.
            if (!mXAxis.isDrawAxisLineEnabled() || !mXAxis.isEnabled()) {
                return;
            }

            mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
            mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());

            // draw the axis line along the top of the content area
            RectF bounds = mViewPortHandler.getContentRect();
            c.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, mAxisLinePaint);
        }
    }

    public final void measureLabels() {
        // Hardcode text size "0:00" for layout width
        Paint labelPaint = this.mAxisLabelPaint;
        Rect textRect = textBounds;
        // Clearing first means a failed or empty measurement leaves zero widths.
        textRect.set(0, 0, 0, 0);
        int textLength = 4;
        labelPaint.getTextBounds("0:00", 0, textLength, textRect);
        placeholderWidth = textRect.width();
        // When label is null, textRect still holds the "0:00" bounds, so labelWidth ends up equal
        // to placeholderWidth.
        if (label != null) {
            labelPaint.getTextBounds(label, 0, label.length(), textRect);
        }
        labelWidth = textRect.width();
    }
}
