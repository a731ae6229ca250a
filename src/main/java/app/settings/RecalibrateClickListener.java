/*
 * Confirm-button listener for the fragment's two recalibration dialogs. Both kinds reset
 * first-start state through initializeFirstStart and then call restartMonitor. Any kind other than
 * 0 also stores "userRecalibrate" as true between those two steps.
 */
package app.settings;

import android.content.DialogInterface;

public final class RecalibrateClickListener implements DialogInterface.OnClickListener {
    
    public final int kind;
    
    public final ChargeMonitorSettingsFragment fragment;
    
    public RecalibrateClickListener(final ChargeMonitorSettingsFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        switch (this.kind) {
            case 0:
                this.fragment.initializeFirstStart();
                this.fragment.restartMonitor();
                break;
            default:
                this.fragment.initializeFirstStart();
                // Written before restartMonitor, so the stored preference already reads true when
                // the service is restarted.
                this.fragment.preferences.edit().putBoolean("userRecalibrate", true).apply();
                this.fragment.restartMonitor();
                break;
        }
    }
}
