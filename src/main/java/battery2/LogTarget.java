package battery2;

import com.miromex.chargemonitor.ui.LogActivity;

import logsink.ActivityLogSink;

public class LogTarget {

    public interface LogSink {
    }

    public final int index;
    public final LogSink owner;

    public int maxLines = 3;

    public LogTarget(int index, LogSink owner) {
        this.index = index;
        this.owner = owner;
    }

    public final void log(String message) {
        // owner must be an ActivityLogSink, or the cast throws ClassCastException; index and
        // maxLines play no part here.
        LogActivity.addLine(((ActivityLogSink) owner).host.logOutput, message, 0);
    }

}
