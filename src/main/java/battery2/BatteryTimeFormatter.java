/*
 * Turns a float count of seconds into a clock-style string, H:MM:SS when at least an hour is
 * present and M:SS otherwise, and hands it to MPAndroidChart through getFormattedValue for axis or
 * value labels.
 */
package battery2;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class BatteryTimeFormatter extends ValueFormatter {

    /**
     * Minutes are zero-padded only after an hour; seconds always are. 3725 gives hour 1, minute 2,
     * sec 5, so "1:02:05"; 125 gives "2:05"; 0 gives "0:00". The long cast drops fractions of a
     * second.
     */
    public static String formatTime(float timestamp) {
            long hour = (long) Math.floor(timestamp /3600);
            long minute = (long) Math.floor((timestamp - hour*60*60) /60);
            long sec = ((long) timestamp) % 60;
            String format;

            StringBuilder sb = new StringBuilder();

            if(hour > 0) {
                sb.append(String.valueOf(hour));
                sb.append(":");
                if (minute == 0) {
                    sb.append("00");
                } else if (minute < 10) {
                    sb.append(String.valueOf("0" + minute));
                } else {
                    sb.append(String.valueOf(minute));
                }
            } else if (minute == 0) {
                sb.append("0");
            } else {
                sb.append(String.valueOf(minute));
            }
            sb.append(":");
            if (sec == 0) {
                sb.append("00");
            } else if (sec < 10) {
                sb.append(String.valueOf("0" + sec));
            } else {
                sb.append(String.valueOf(sec));
            }

            format = sb.toString();

            return format;
    }

    @Override
    public String getFormattedValue(float value) {
        return formatTime(value);
    }
}
