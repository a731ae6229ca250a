/*
 * Declares the operations a history page must provide, letting callers toggle temperature units,
 * compact mode, last update time and action mode uniformly.
 */
package ui.main;

public abstract class AbstractHistoryFragment extends BasePageFragment {
    public abstract boolean hasHistoryActions();
    public abstract void updateTemperatureTexts(boolean fahrenheit);
    public abstract long getFragmentId();
    public abstract void setCompactMode(boolean compactModePreference);
    public abstract void setLastUpdate(long lastChargeStart);
    public abstract void finishActionMode();
}
