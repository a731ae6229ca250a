package app.chart.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import components.HorizontalAxis;

import renderer.HorizontalAxisRenderer;

import utils.ChartPoint;
import utils.ChartUtils;
import utils.CoordinateTransformer;
import utils.Dimensions;
import utils.ViewPortHandler;

/**
 * X-axis renderer that can swap normal labels for one text label, clamped inside the content area
 * and drawn above it.
 */
public class BoundedLabelRenderer extends HorizontalAxisRenderer {

    public final Rect textBounds = new Rect();
    public int labelWidth;
    public int placeholderWidth;
    public String label;
    public String text = "";
    public float positionX = 0f;
    /** When this is true, then custom drawing is enabled */
    public boolean customDrawing = false;

    public BoundedLabelRenderer(ViewPortHandler viewPortHandler, HorizontalAxis xAxis, CoordinateTransformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    public void computeAxis(float min, float max) {
        // With customDrawing on, the default label computation is skipped entirely.
        if (!customDrawing) {
            super.computeAxis(min, max);
        }

        if (customDrawing) {
            // Adjust first entry. LabelEntryCount is fixed to 1
            axis.entryCount = 1;
            axis.entries = new float[1];

            String longest = text;

            Dimensions labelSize = ChartUtils.calcTextSize(labelPaint, longest);
            float labelWidth = labelSize.width;
            float labelHeight = ChartUtils.calcTextHeight(labelPaint, longest);

            Dimensions labelRotatedSize = ChartUtils.getRotatedSize(labelWidth, labelHeight,
                    0f);

            // Rotation is 0, so this is the plain text height, reserving room for the label.
            xAxis.labelRotatedHeight = Math.round(labelRotatedSize.height);

            // Both sizes come from the shared pool and are returned once read.
            Dimensions.pool.recycle(labelRotatedSize);
            Dimensions.pool.recycle(labelSize);
        }
    }

    @Override
    public void drawLabel(Canvas c, String text, float x, float y, ChartPoint anchor,
                             float angleDegrees) {
        if (customDrawing) {
            // Custom labels ignore the requested angle and are always drawn unrotated.
            ChartUtils.drawText(c, text, x, y, labelPaint, anchor, 0f);
        } else {
            super.drawLabel(c, text, x, y, anchor, angleDegrees);
        }
    }

    @Override
    public void drawLabels(Canvas c, float x, ChartPoint anchor) {
        if (!customDrawing) {
            super.drawLabels(c, x, anchor);
        }
        if (customDrawing) {
            // Anchor 0.5, 1 centres text horizontally and puts its bottom at y.
            ChartPoint alignPoint = ChartPoint.obtain(0, 0);
            alignPoint.x = 0.5f;
            alignPoint.y = 1f;

            final String label = text;
            float centerX = positionX;

            // Left clamp uses the placeholder width, so measureLabels must run before drawing or
            // both widths are 0.
            float min = ((ViewPortHandler) viewPortHandler).contentRect.left + placeholderWidth / 2f;
            if (positionX < min) {
                centerX = min;
            } else {
                // Right clamp uses the measured label width; when the left clamp applies the right
                // one is not checked.
                float max = ((ViewPortHandler) viewPortHandler).contentRect.right - labelWidth / 2f;
                if (positionX > max) {
                    centerX = max;
                }
            }

            float yOffset = xAxis.yOffset;
            // Text sits yOffset pixels above the top of the content area.
            float y = ((ViewPortHandler) viewPortHandler).contentRect.top - yOffset;

            drawLabel(c, label, centerX, y, alignPoint, 0f);
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!customDrawing) {
            super.renderAxisLine(c);
        } else {
            // Respects the axis switches the default renderer would honour.
            if (!xAxis.drawAxisLine || !xAxis.enabled) {
                return;
            }

            axisLinePaint.setColor(xAxis.axisLineColor);
            axisLinePaint.setStrokeWidth(xAxis.axisLineWidth);

            // draw the axis line along the top of the content area
            RectF bounds = ((ViewPortHandler) viewPortHandler).contentRect;
            c.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, axisLinePaint);
        }
    }

    /**
     * Measures the "0:00" placeholder and the current label with labelPaint; call again when label
     * or text size changes.
     */
    public final void measureLabels() {
        // Hardcode text size "0:00" for layout width
        Paint labelPaint = this.labelPaint;
        Rect textRect = textBounds;
        textRect.set(0, 0, 0, 0);
        int textLength = 4;
        labelPaint.getTextBounds("0:00", 0, textLength, textRect);
        placeholderWidth = textRect.width();
        if (label != null) {
            labelPaint.getTextBounds(label, 0, label.length(), textRect);
        }
        labelWidth = textRect.width();
    }
}
