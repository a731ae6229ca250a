/*
 * Logs the SysfsReader result through LogTarget: the collected file listing when reading worked,
 * otherwise whether batteryDir exists and is readable.
 */
package battery2;

import java.io.File;

public class CurrentReportWriter implements SysfsReader.ReaderCallback {

    public final File batteryDir;
    public final LogTarget logger;

    public CurrentReportWriter(LogTarget logger, File batteryDir){
        this.logger = logger;
        this.batteryDir = batteryDir;
    }

    @Override
    public void logCurrentStatus(boolean dir, String result) {
        // dir is the reader's success flag; both branches start with the same not-supported
        // header, and result is null in the second.
        if (dir) {
            logger.log("Battery current NOT supported!!\n" + "Printing sys/class/power_supply/battery/\n" + result + "\n");
        } else {
            logger.log("Battery current NOT supported!!\n" + "sys/class/power_supply/battery/ exists: " + batteryDir.exists() + "\nsys/class/power_supply/battery/ canRead: " + batteryDir.canRead() + "\n");
        }
    }
}
