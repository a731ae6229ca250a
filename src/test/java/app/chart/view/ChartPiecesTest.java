/*
 * Checks the app's own chart helpers: time labels, a single-colour data set, the limit-line style
 * and MyChart's description position. Native graphics mode lets the chart measure and lay out real
 * text.
 */
package app.chart.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.miromex.chargemonitor.ui.graphs.custom_mpandroid_chart.MyChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

import battery2.BatteryTimeFormatter;

/** The app's own chart pieces, on the chart stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartPiecesTest {

    @Test
    public void timeLabelsShowHoursMinutesAndSeconds() {
        // 3725 s is 1 h, 2 min and 5 s. Under an hour the hour field is left out.
        assertEquals("1:02:05", BatteryTimeFormatter.formatTime(3725f));
        assertEquals("1:00:00", BatteryTimeFormatter.formatTime(3600f));
        // 65.9 s shows as 1:05, so the fraction is cut rather than rounded up.
        assertEquals("1:05", BatteryTimeFormatter.formatTime(65.9f));
        assertEquals("0:05", BatteryTimeFormatter.formatTime(5f));
        assertEquals("the axis labels use the same form", "10:00", new BatteryTimeFormatter().getAxisLabel(600f, null));
    }

    @Test
    public void aSingleColorSeriesKeepsItsSessionIdColourAndWidth() {
        SingleColorDataSet set = new SingleColorDataSet(new ArrayList<>(Arrays.asList(new Entry(0, 20), new Entry(60, 25))),
                "CURRENT", YAxis.AxisDependency.RIGHT, Color.RED);
        set.setFillColor(42);
        set.setLineWidth(2f);
        assertEquals("the fill colour holds the session id", 42, set.getFillColor());
        assertEquals(2f, set.getLineWidth(), 0f);
        assertEquals(Arrays.asList(Color.RED), set.getColors());
        assertEquals(YAxis.AxisDependency.RIGHT, set.getAxisDependency());

        set.addEntry(new Entry(120, 10));
        // Adding (120, 10) lowers the minimum y from 20 to 10, so the bounds are recomputed on
        // addEntry.
        assertEquals(10f, set.getYMin(), 0f);
        assertEquals(120f, set.getXMax(), 0f);
        // The x values are 0, 60 and 120. The one nearest to 50 is 60, whose y is 25.
        assertEquals(25f, set.getEntryForXValue(50f, Float.NaN).getY(), 0f);
    }

    @Test
    public void fullAfterLineTakesItsLabelPositionAndColour() {
        LimitLineStyle line = new LimitLineStyle(600f, "Full after 10:00", Color.GREEN, 1);
        assertEquals(LimitLine.LimitLabelPosition.LEFT_BOTTOM, line.getLabelPosition());
        assertEquals(Color.GREEN, line.getTextColor());
        // The fourth argument selects the label side: 1 gives LEFT_BOTTOM and 3 gives
        // RIGHT_BOTTOM.
        assertEquals(LimitLine.LimitLabelPosition.RIGHT_BOTTOM, new LimitLineStyle(60f, "", Color.GREEN, 3).getLabelPosition());
    }

    @Test
    public void theDescriptionHeightGrowsWithItsLines() {
        MyChart chart = new MyChart(RuntimeEnvironment.getApplication(), null);
        // The chart needs an exact 600 × 400 measure and layout before getDescriptionY has a
        // height to work from.
        chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 600, 400);
        chart.getDescription().setText(" USB");
        float oneLine = chart.getDescriptionY();
        chart.getDescription().setText(" USB\nmax 31°C\nmax 1200 mA\nDec 12");
        float fourLines = chart.getDescriptionY();
        // One line sits in the bottom quarter of the 400 px height.
        assertTrue(oneLine < 400f && oneLine > 300f);
        assertTrue("three more lines, three line heights higher", oneLine - fourLines > 3 * chart.getDescription().getTextSize());
    }
}
