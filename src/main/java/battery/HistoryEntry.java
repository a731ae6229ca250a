package battery;

import history.BatteryEntry;

public class HistoryEntry implements BatteryEntry {
    public String technology;
    public String healthLabel;
    public int voltage, temperature, level, plugged, status, current, sequence, health;
    public int version;

    /**
     * The defaults set first are all overwritten by the parameters, so version ends up as given.
     */
    public HistoryEntry(final int seq, final String tech, final String healthTxt, final int cVoltage, final int temp, final int lvl, final int isPlugged, final int stats, final int curr, final int hlth, final int version) {
        healthLabel = null;
        health = 0;
        this.version = 1;
        sequence = seq;
        technology = tech;
        healthLabel = healthTxt;
        voltage = cVoltage;
        temperature = temp;
        level = lvl;
        plugged = isPlugged;
        status = stats;
        current = curr;
        health = hlth;
        this.version = version;
    }

    /**
     * Builds from a record without sequence or health label, so sequence stays 0, healthLabel null
     * and version 1.
     */
    private HistoryEntry(final BatteryRecordBuilder record) {
        healthLabel = null;
        health = 0;
        version = 1;
        technology = record.technology;
        voltage = record.voltage;
        temperature = record.temperature;
        level = record.level;
        plugged = record.plugged;
        status = record.status;
        current = record.current;
        health = record.health;
    }

    @Override
    public int getHealth() {
        return health;
    }

    @Override
    public int getVoltage() {
        return voltage;
    }

    @Override
    public int getSequence() {
        return sequence;
    }

    @Override
    public int getTemperature() {
        return temperature;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public int getPlugged() {
        return plugged;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public String getHealthLabel() {
        return healthLabel;
    }

    @Override
    public String getTechnology() {
        return technology;
    }

    @Override
    public int getCurrent() {
        return current;
    }

    public static final class BatteryRecordBuilder {
        public String technology;
        public int voltage, temperature, level, plugged, status, health;
        /**
         * Integer.MAX_VALUE matches the unknown-current value used by BatteryInfo.
         */
        public int current = Integer.MAX_VALUE;
    }
}
