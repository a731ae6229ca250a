/*
 * Holds one stored history row whose fields keep battery-reading names but carry history columns,
 * as mapped in the class comment. The second group of getters reads the same fields under the
 * column names, so getVoltage and getMaxCurrent return one value. A row is built either from all
 * eleven column values or from a Builder filled during a session. All fields are public and
 * mutable.
 */
package battery;

/**
 * A row of history_items: sequence is _id, technology name, healthLabel edited_name, voltage max_current,
 * temperature max_temp, level start_capacity, health end_capacity, current full_after, status duration, version new.
 */
public class HistoryEntry {
    public String technology;
    public String healthLabel;
    public int voltage, temperature, level, plugged, status, current, sequence, health;
    public int version;

    /**
     * The first three assignments are overwritten below, so every parameter ends up stored exactly
     * as given.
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
     * Copies seven Builder values: timestamp goes to technology (name), timeToFull to current, and
     * percent to health (end capacity). sequence stays 0, healthLabel stays null and version stays
     * 1, so an unset timeToFull carries Integer.MAX_VALUE into current.
     */
    public HistoryEntry(final Builder record) {
        healthLabel = null;
        health = 0;
        version = 1;
        technology = record.timestamp;
        voltage = record.maxCurrent;
        temperature = record.maxTemperature;
        level = record.startPercent;
        plugged = record.pluggedStatus;
        status = record.status;
        current = record.timeToFull;
        health = record.percent;
    }

    public int getHealth() {
        return health;
    }

    public int getVoltage() {
        return voltage;
    }

    public int getSequence() {
        return sequence;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getStatus() {
        return status;
    }

    public int getPlugged() {
        return plugged;
    }

    public int getLevel() {
        return level;
    }

    public int getVersion() {
        return version;
    }

    public String getHealthLabel() {
        return healthLabel;
    }

    public String getTechnology() {
        return technology;
    }

    public int getCurrent() {
        return current;
    }

    /**
     * From here on each getter is a column-named alias of a field above; for example getEndLevel
     * returns health, not level.
     */
    public int getId() {
        return sequence;
    }

    public String getName() {
        return technology;
    }

    public String getCustomName() {
        return healthLabel;
    }

    public int getPlugType() {
        return plugged;
    }

    public int getMaxTemp() {
        return temperature;
    }

    public int getMaxCurrent() {
        return voltage;
    }

    public int getStartLevel() {
        return level;
    }

    public int getEndLevel() {
        return health;
    }

    public int getTimeToFull() {
        return current;
    }

    public int getDuration() {
        return status;
    }

    public int getNewFlag() {
        return version;
    }

    /**
     * A plain mutable holder with no build method; its values are only read by
     * HistoryEntry(Builder).
     */
    public static final class Builder {
        public String timestamp;
        public int maxCurrent, maxTemperature, startPercent, pluggedStatus, status, percent;
        /**
         * Integer.MAX_VALUE means the session never reached full.
         */
        public int timeToFull = Integer.MAX_VALUE;
    }
}
