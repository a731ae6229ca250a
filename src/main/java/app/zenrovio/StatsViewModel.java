/*
 * Holds a CalibrationSettings object built from the application's base context, created once and
 * kept for the ViewModel's lifetime.
 */
package app.zenrovio;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import battery2.CalibrationSettings;

public class StatsViewModel extends AndroidViewModel {

    public final CalibrationSettings preferences;

    public StatsViewModel(Application application) {
        super(application);
        preferences = new CalibrationSettings(application.getBaseContext());
    }


}
