/*
 * Takes a snapshot of battery readings from a battery-status Intent, plus a current value. When
 * isXiaomi is true, the current comes from the first readable file in a fixed list of sysfs paths;
 * otherwise it comes from BatteryManager's CURRENT_NOW property. In both cases the raw value is
 * integer-divided by the caller's divisor. Every field is final and set once by a constructor, and
 * the no-argument constructor gives an all-zero, all-null instance.
 */
package battery;

import android.content.Intent;
import android.os.BatteryManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class BatteryInfo {
    /**
     * Must be non-zero. Division truncates toward zero, so a raw value of -1234567 with divisor
     * 1000 gives -1234.
     */
    public final int divisor;
    /**
     * Set only on the non-Xiaomi path; currentFile is set only on the Xiaomi path, so at most one
     * of the two is non-null.
     */
    public final BatteryManager batteryManager;
    public final File currentFile;
    public final String technology;
    public final int voltage, temperature, level, plugged, status;
    /**
     * Integer.MAX_VALUE marks a file-path reading that could not be taken: no readable file, an IO
     * error, or text that is not an integer.
     */
    public final int current;
    public final String healthLabel;

    public BatteryInfo(Intent batteryIntent, boolean isXiaomi, BatteryManager mgr, int divisor) {
        this.divisor = divisor;
        int cur;
        if (isXiaomi) {
            batteryManager = null;
            String[] currentFileNames = {
                    "/sys/class/power_supply/battery/current_now",
                    "/sys/class/power_supply/Battery/current_now",
                    "/sys/class/power_supply/battery/batt_current",
                    "/sys/class/power_supply/battery/charger_current",
                    "/sys/class/power_supply/battery/batt_current_now",
                    "/sys/class/power_supply/android-battery/current_now",
                    "/sys/class/power_supply/battery/batt_chg_current",
                    "/sys/class/power_supply/max17042-0/current_now",
                    "/sys/class/power_supply/ds2784-fuelgauge/current_now",
                    "/sys/class/power_supply/max170xx_battery/current_now",
                    "/sys/class/power_supply/bq27520/current_now",
                    "/sys/class/power_supply/ab8500_fg/current_now",
                    "/sys/class/power_supply/battery/batt_current_adc",
                    "/sys/devices/platform/i2c-adapter/i2c-0/0-0036/power_supply/ds2746-battery/current_now",
                    "/sys/devices/platform/i2c-adapter/i2c-0/0-0036/power_supply/battery/current_now",
                    "/sys/devices/platform/ds2784-battery/getcurrent",
                    "/sys/devices/platform/cpcap_battery/power_supply/usb/current_now",
                    "/sys/devices/platform/mt6329-battery/FG_Battery_CurrentConsumption",
                    "/sys/EcControl/BatCurrent",
                    "/sys/class/power_supply/da9052-bat/current_avg",
                    "/sys/class/power_supply/battery/current_max",
                    "/sys/class/power_supply/battery/BatteryAverageCurrent",
                    "/sys/class/power_supply/battery/current_avg"
            };
            // Use the first readable current file, falling back to the default path
            int index = 0;
            File file;
            // Candidates are tried in array order and the loop stops at the first readable one. If
            // none is readable, it ends on the default path, which is also the first candidate, so
            // the read below is normally skipped.
            while (true) {
                if (index >= currentFileNames.length) {
                    file = new File("/sys/class/power_supply/battery/current_now");
                    break;
                }
                file = new File(currentFileNames[index]);
                if (file.canRead()) {
                    break;
                }
                index++;
            }
            currentFile = file;
            if (file.canRead()) {
                try (BufferedReader fileReader = new BufferedReader(new FileReader(file))) {
                    String readLine = fileReader.readLine();
                    // An empty file makes readLine return null, and parseInt(null) throws
                    // NumberFormatException. Surrounding whitespace or extra text also fails, and
                    // all of these yield Integer.MAX_VALUE.
                    int value = Integer.parseInt(readLine);
                    cur = value / this.divisor;
                } catch (IOException | NumberFormatException e) {
                    e.printStackTrace();
                    cur = Integer.MAX_VALUE;
                }
            } else {
                cur = Integer.MAX_VALUE;
            }
        } else {
            batteryManager = mgr;
            currentFile = null;
            // The divisor is applied here too, so both paths report current in the same scaled
            // unit.
            cur = mgr.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) / divisor;
        }
        current = cur;
        technology = batteryIntent.getStringExtra("technology");
        voltage = batteryIntent.getIntExtra("voltage", 0);
        // A missing temperature extra becomes 10. A missing health extra becomes 1, which matches
        // no case and falls to "Unknown".
        temperature = batteryIntent.getIntExtra("temperature", 10);
        int health = batteryIntent.getIntExtra("health", 1);
        String healthLabel;

        // Codes 2 to 7 follow BatteryManager's BATTERY_HEALTH_* constants (GOOD through COLD).
        switch (health) {
            case 2:
                healthLabel = "Good";
                break;
            case 3:
                healthLabel = "Overheat";
                break;
            case 4:
                healthLabel = "Dead";
                break;
            case 5:
                healthLabel = "Over voltage";
                break;
            case 6:
                healthLabel = "Unspecified failure";
                break;
            case 7:
                healthLabel = "Cold";
                break;
            default:
                healthLabel = "Unknown";
                break;
        }
        this.healthLabel = healthLabel;
        // Multiplying before dividing keeps precision: level 45 with scale 50 gives 4500 / 50 =
        // 90. If both extras are missing, -100 / -1 gives 100, and a scale of 0 throws
        // ArithmeticException.
        level = batteryIntent.getIntExtra("level", -1) * 100 / batteryIntent.getIntExtra("scale", -1);
        plugged = batteryIntent.getIntExtra("plugged", -1);
        status = batteryIntent.getIntExtra("status", 1);
    }

    public BatteryInfo() {
        divisor = 1;
        batteryManager = null;
        currentFile = null;
        technology = null;
        voltage = 0;
        current = 0;
        temperature = 0;
        healthLabel = null;
        level = 0;
        plugged = 0;
        status = 0;
    }
}
