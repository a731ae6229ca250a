package battery2;

import com.miromex.chargemonitor.ui.LogActivity;

import i3.CalibrationCallback;

public class LogTarget {

    public interface LogSink {
    }

    public final int startCapacity;
    public final LogSink callback;

    public int state = 3;

    public LogTarget(int index, LogSink owner) {
        this.startCapacity = index;
        this.callback = owner;
    }

    public final void log(String message) {
        // callback must be a CalibrationCallback, or the cast throws ClassCastException;
        // startCapacity and state play no part here.
        LogActivity.logWithPreferences(((CalibrationCallback) callback).service.preferences, message, 0);
    }

}
