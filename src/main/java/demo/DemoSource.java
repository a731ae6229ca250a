package demo;

import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.List;

import battery.GraphPoint;
import battery.HistoryEntry;

/**
 * The example sessions shown before the first real charge: 1 on AC, 2 on USB, 3 wireless, each
 * with readings computed along a typical charge curve.
 */
public class DemoSource {
    // name, plugged, start %, end %, seconds, max mA, max °C, seconds to full
    private static final String[] NAMES = {"Example AC charge", "Example USB charge", "Example wireless charge"};
    private static final int[][] SESSIONS = {
            {BatteryManager.BATTERY_PLUGGED_AC, 20, 100, 6300, 2100, 35, 6000},
            {BatteryManager.BATTERY_PLUGGED_USB, 35, 90, 10200, 480, 31, Integer.MAX_VALUE},
            {BatteryManager.BATTERY_PLUGGED_WIRELESS, 15, 80, 7800, 900, 38, Integer.MAX_VALUE}};

    /**
     * Minutes between two readings.
     */
    public final int interval;

    public DemoSource(int interval) {
        this.interval = interval;
    }

    public HistoryEntry getHistory(int n) {
        // n is 1-based: 0 or anything above 3 throws ArrayIndexOutOfBoundsException.
        final int[] s = SESSIONS[n - 1];
        // Arguments follow HistoryEntry's constructor order, not the table's column order.
        return new HistoryEntry(n, NAMES[n - 1], null, s[4], s[5], s[1], s[0], s[3], s[6], s[2], 0);
    }

    public List<GraphPoint> readingsFor(int id) {
        final int[] s = SESSIONS[id - 1];
        final List<GraphPoint> readings = new ArrayList<>();
        // The step is interval minutes in seconds, which must be positive or the loop never ends.
        // For 6300 s at 5 minutes there are 22 readings, from 0 to 6300.
        for (int t = 0; t <= s[3]; t += 60 * interval) {
            // The level rises fast at first and slows down towards the end.
            final double done = 1 - Math.pow(1 - (double) t / s[3], 1.6);
            final int level = (int) Math.round(s[1] + (s[2] - s[1]) * done);
            // Full current up to 80 %, then tapering to a third at 100 %.
            final int current = level < 80 ? s[4] : (int) (s[4] * (1 - (level - 80) / 30.0));
            // Voltage climbs from 3700 to 4300 mV.
            final float voltage = (float) (3700 + 600 * done);
            // In tenths of a degree, this rises 6 °C over the first half, then stays flat: AC goes
            // from 290 to 350.
            final float temperature = (float) ((s[5] - 6 + 6 * Math.min(1, 2.0 * t / s[3])) * 10);
            readings.add(new GraphPoint(t, level, current, voltage, temperature, id));
        }
        return readings;
    }
}
