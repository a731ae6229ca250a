/*
 * Puts the temperature from the batteryTemp extra, or 0 if it is absent, into the message text.
 * Starts the tone stored under alarm_tone, or the system's default alarm sound when none is
 * stored. The tone is kept in a field so that onDestroy can stop it, however the screen closes.
 */
package com.miromex.chargemonitor.ui;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.miromex.chargemonitor.R;

/**
 * Warns that the battery is too hot or too cold to charge, with the alarm tone playing until the
 * user dismisses it.
 */
public class AlarmActivity extends AppCompatActivity {
    public Ringtone ringtone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        final int temperature = getIntent().getIntExtra("batteryTemp", 0);
        ((TextView) findViewById(R.id.alarm_temperature_textview)).setText(getString(R.string.alarm_temperature, temperature));
        findViewById(R.id.alarm_dismiss_button).setOnClickListener(v -> finish());

        // An empty tone means silent.
        final String tone = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("alarm_tone", Settings.System.DEFAULT_ALARM_ALERT_URI.toString());
        if (!tone.isEmpty()) {
            // getRingtone returns null when the uri cannot be opened, and then no tone sounds.
            ringtone = RingtoneManager.getRingtone(this, Uri.parse(tone));
            if (ringtone != null) ringtone.play();
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping here also ends the tone when the screen is closed by back or by the system, not
        // only by the dismiss button.
        if (ringtone != null) ringtone.stop();
        super.onDestroy();
    }
}
