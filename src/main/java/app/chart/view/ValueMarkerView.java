/*
 * A chart marker that shows the highlighted entry's value with a unit chosen by data set index,
 * above a circle tinted with the theme's graph text color. Callers set minValue and maxValue to
 * the x range. getOffsetForDrawingAtPoint then uses where the point falls in that range to shift
 * the marker sideways, so its box leans toward the chart's middle. The circle is shifted back so
 * it stays centered on the point.
 */
package app.chart.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.miromex.chargemonitor.R;

import java.util.Locale;

import androidx.core.content.res.ResourcesCompat;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

@SuppressLint("ViewConstructor")
public class ValueMarkerView extends MarkerView {
    public final TextView contentText;
    public final String[] units;
    public final ImageView circleView;

    public float lastX = -1f;
    public float maxValue;
    public float minValue;
    public float relativePosition;
    public float offsetX;

    public ValueMarkerView(Context context, String[] units) {
        super(context, R.layout.custom_marker_view);
        this.units = units;
        contentText = findViewById(R.id.tvContent);
        circleView = findViewById(R.id.marker_circle_background);
        Resources r = getResources();
        Drawable circleDrawable = ResourcesCompat.getDrawable(r, R.drawable.marker_circle, null);
        TypedValue markerColor = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.graphTextColor, markerColor, true);
        // SRC_ATOP repaints the drawable's opaque pixels in the resolved color and keeps its
        // shape.
        circleDrawable.setColorFilter(markerColor.data, PorterDuff.Mode.SRC_ATOP);
        circleView.setImageDrawable(circleDrawable);
    }

    @Override
    public void refreshContent(Entry e, Highlight dataSet) {
        switch (dataSet.getDataSetIndex()) {
            // Index 2 shows one decimal with a US point, so 3.456 becomes "3.5" plus units[2].
            // Index 3 scales by 100 and rounds, so 0.123 becomes "12mV". Any other index shows a
            // rounded integer, so units must hold an entry for every index used other than 3.
            case 2:
                contentText.setText(String.format("%s%s", String.format(Locale.US, "%.1f", e.getY()), units[dataSet.getDataSetIndex()]));
                break;
            case 3:
                final int precisionValue = Math.round(e.getY() * 100f);
                contentText.setText(String.format("%smV", String.valueOf(precisionValue)));
                break;
            default:
                contentText.setText(String.format("%s%s", String.valueOf(Math.round(e.getY())), units[dataSet.getDataSetIndex()]));
        }

        // Called after the text is set so the marker is measured with the new content.
        super.refreshContent(e, dataSet);
    }

    // shift the marker and its circle horizontally by the relative x position
    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        // Recomputed only when the x changes. relativePosition is 0 at minValue and 1 at maxValue,
        // and the two must differ or the division gives NaN or infinity.
        if (posX != lastX) {
            lastX = posX;
            relativePosition = (posX - minValue) / (maxValue - minValue);
            // offsetX runs from about 12.7 at the left end through 0 in the middle to about -12.7
            // at the right end.
            offsetX = (40 + (relativePosition * -80)) / 3.14f;
        }

        // This translation is relativePosition times width, minus half the circle width, plus
        // offsetX. It cancels the width and offsetX terms of tx, so the circle moves by only minus
        // half its width from its layout position.
        circleView.setTranslationX(-1 * (relativePosition * -getWidth() + circleView.getWidth() / 2f -
                offsetX));
        float tx = relativePosition * -getWidth() - offsetX;

        // The marker's bottom lands half a circle height below the point.
        return new MPPointF(tx, circleView.getHeight() / 2f + -getHeight());
    }
}
