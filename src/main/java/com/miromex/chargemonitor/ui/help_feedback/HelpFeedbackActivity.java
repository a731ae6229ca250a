/*
 * Inflates the activity_help_feedback layout and does nothing more, so any change to the help text
 * belongs in that layout.
 */
package com.miromex.chargemonitor.ui.help_feedback;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.miromex.chargemonitor.R;

/**
 * A short help text.
 */
public class HelpFeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_feedback);
    }
}
