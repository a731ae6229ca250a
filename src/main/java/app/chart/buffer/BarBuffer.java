package app.chart.buffer;

import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * Turns data points into bar rectangles, four floats per bar in the order left, top, right,
 * bottom.
 */
public class BarBuffer {
    /** index in the buffer */
    public int bufferIndex = 0;

    /** float-buffer that holds the data points to draw, order: left, top, right, bottom */
    public final float[] buffer;

    public boolean horizontal = false;

    /** Set this to true if this buffer is to be inverted (goes from top to bottom). */
    public boolean inverted = false;

    /** width of the bar on the x-axis, in values (not pixels) */
    public float barWidth = 1f;

    public float phaseX = 1f;

    public float phaseY = 1f;

    public BarBuffer(int size, int dataSetCount, boolean horizontal) {
        this.buffer = new float[size];
        this.horizontal = horizontal;
    }

    public void feed(IDataSet<Entry> data) {
        // Fractional phaseX limits how many entries are fed; with 10 entries and phaseX 0.55 the
        // loop runs for i 0 to 5, six bars.
        float size = data.getEntryCount() * phaseX;
        float barWidthHalf = this.barWidth / 2f;

        for (int i = 0; i < size; i++) {
            Entry e = data.getEntryForIndex(i);
            if (e == null) {
                continue;
            }

            float x = e.getX();
            float y = e.getY();

            float left = x - barWidthHalf;
            float right = x + barWidthHalf;
            float bottom, top;

            if (inverted) {
                // Inverted swaps which edge holds the value, so a positive y lands in bottom and
                // top stays at zero.
                bottom = y >= 0f ? y : 0f;
                top = y <= 0f ? y : 0f;
            } else {
                top = y >= 0f ? y : 0f;
                bottom = y <= 0f ? y : 0f;
            }

            // multiply the height of the rect with the phase
            if (top > 0f) {
                top *= phaseY;
            } else {
                bottom *= phaseY;
            }
            addBar(left, top, right, bottom);
        }
        // Reset so the next feed writes from the start; buffer must hold at least four floats per
        // fed entry.
        bufferIndex = 0;
    }

    /**
     * Advances bufferIndex by four; overflowing the buffer throws ArrayIndexOutOfBoundsException.
     */
    public void addBar(float left, float top, float right, float bottom) {
        buffer[bufferIndex++] = left;
        buffer[bufferIndex++] = top;
        buffer[bufferIndex++] = right;
        buffer[bufferIndex++] = bottom;
    }
}
