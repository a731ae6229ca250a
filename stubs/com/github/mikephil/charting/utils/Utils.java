/* Stand-in for MPAndroidChart (v3.1.0 API), which no reachable registry serves: only what the app calls. */
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public abstract class Utils {
    private static DisplayMetrics metrics;

    /**
     * Unlike MPAndroidChart, whose init also reads fling velocities from ViewConfiguration and
     * logs rather than fails on a null context, this stub only keeps the display metrics and
     * throws on null.
     */
    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static float convertDpToPixel(float dp) {
        return metrics == null ? dp : dp * metrics.density;
    }

    public static int calcTextWidth(Paint paint, String text) {
        return (int) paint.measureText(text);
    }

    public static int calcTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    public static FSize calcTextSize(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return FSize.getInstance(bounds.width(), bounds.height());
    }

    public static FSize getSizeOfRotatedRectangleByDegrees(float width, float height, float degrees) {
        double radians = Math.toRadians(degrees);
        float cos = (float) Math.abs(Math.cos(radians));
        float sin = (float) Math.abs(Math.sin(radians));
        return FSize.getInstance(width * cos + height * sin, width * sin + height * cos);
    }

    /** Draws text whose anchor point (0..1 of its width and height) sits at x, y. */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint, MPPointF anchor, float angleDegrees) {
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        float width = paint.measureText(text);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float height = fm.descent - fm.ascent;
        float left = x - width * anchor.x;
        float baseline = y - height * anchor.y - fm.ascent;
        if (angleDegrees != 0f) {
            c.save();
            c.rotate(angleDegrees, x, y);
            c.drawText(text, left, baseline, paint);
            c.restore();
        } else {
            c.drawText(text, left, baseline, paint);
        }
        paint.setTextAlign(align);
    }
}
