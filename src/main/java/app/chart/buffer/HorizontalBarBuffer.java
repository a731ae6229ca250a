/*
 * Turns a data set's entries into rectangles for bars that run sideways. Each entry's x value sets
 * the bar's vertical extent and its y value sets the horizontal extent. Four floats per entry are
 * written through the inherited addBar.
 */
package app.chart.buffer;

import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public class HorizontalBarBuffer extends BarBuffer {

    public HorizontalBarBuffer(int size, int dataSetCount, boolean horizontal) {
        super(size, dataSetCount, horizontal);
    }

    @Override
    public void feed(IDataSet<Entry> data) {
        float size = data.getEntryCount() * phaseX;
        float barWidthHalf = this.barWidth / 2f;

        // The bound is the entry count times phaseX, so with 10 entries and phaseX 0.5 only
        // indexes 0 to 4 are written.
        for (int i = 0; i < size; i++) {
            Entry e = data.getEntryForIndex(i);
            if (e == null) {
                continue;
            }

            float x = e.getX();
            float y = e.getY();

            float top = x + barWidthHalf;
            float bottom = x - barWidthHalf;
            float left, right;

            // A y of -4 without inversion gives left -4 and right 0, so the phase below scales
            // left.
            if (inverted) {
                left = y >= 0f ? y : 0f;
                right = y <= 0f ? y : 0f;
            } else {
                right = y >= 0f ? y : 0f;
                left = y <= 0f ? y : 0f;
            }

            // multiply the height of the rect with the phase
            if (right > 0f) {
                right *= phaseY;
            } else {
                left *= phaseY;
            }
            addBar(left, top, right, bottom);
        }
        // Rewinding lets the next feed overwrite the array from its start.
        bufferIndex = 0;
    }
}
