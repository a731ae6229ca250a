package i3;

import battery2.LogTarget;

import com.miromex.chargemonitor.service.BatteryService;

import prefs.PreferenceWriter;

/**
 * Ties a calibration run to the service that records it; its log lines go to the service's
 * preferences.
 */
public class CalibrationCallback implements LogTarget.LogSink {
    public final BatteryService service;

    public CalibrationCallback(BatteryService service) {
        this.service = service;
    }

    /**
     * The current cannot be read at all: calibration ends here, and only the sysfs dump that
     * follows goes to the log.
     */
    public void prepare() {
        // Clears the first-start mark on the running service and in its preferences, so a later
        // start skips calibration too.
        service.firstStart = false;
        PreferenceWriter.putBoolean(service.preferences, "firstStart", false);
    }
}
