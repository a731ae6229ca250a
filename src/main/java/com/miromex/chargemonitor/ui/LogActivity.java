/*
 * Appends lines to a log stored as a single preferences string under "log" plus its index, and
 * shows that string in a TextView. Each append reads the whole string, adds the line and a
 * newline, and writes it all back, so the stored value grows with every line.
 */
package com.miromex.chargemonitor.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.miromex.chargemonitor.R;

/**
 * Two logs kept in the preferences, one line appended at a time: 0 is the calibration log, 1 the
 * monitor service's. The screen shows one of them.
 */
public class LogActivity extends AppCompatActivity {
    public static final String EXTRA_LOG_INDEX = "logIndex";

    public static void log(Context context, String line, int logIndex) {
        logWithPreferences(PreferenceManager.getDefaultSharedPreferences(context), line, logIndex);
    }

    public static void logWithPreferences(SharedPreferences preferences, String line, int logIndex) {
        final String key = "log" + logIndex;
        // apply writes to disk asynchronously, but later reads through the same SharedPreferences
        // already see the new value.
        preferences.edit().putString(key, preferences.getString(key, "") + line + "\n").apply();
    }

    public static void start(Context context, int logIndex) {
        context.startActivity(new Intent(context, LogActivity.class).putExtra(EXTRA_LOG_INDEX, logIndex));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        final int logIndex = getIntent().getIntExtra(EXTRA_LOG_INDEX, 0);
        // Index 0 is used when the extra is missing. An empty or absent log shows the log_empty
        // text instead.
        final String lines = PreferenceManager.getDefaultSharedPreferences(this).getString("log" + logIndex, "");
        ((TextView) findViewById(R.id.log_textview)).setText(lines.isEmpty() ? getString(R.string.log_empty) : lines);
    }
}
