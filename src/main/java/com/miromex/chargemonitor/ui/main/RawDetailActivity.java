/*
 * Shows a text file whose path comes from the "directory" extra, or from saved state after
 * recreation. A LogFileViewModel holds the file's lines so a configuration change does not read
 * the file again. When the file is readable, a FileReadTask on a separate thread fills the view
 * model. An observer shows entry 0 in the file view and entry 1 in the contents view, or an error
 * message when the value is null.
 */
package com.miromex.chargemonitor.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ui.graphs.ThemedActivity;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.miromex.chargemonitor.R;

import java.io.File;
import java.util.List;

import tasks.FileReadTask;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import app.zenrovio.LogFileViewModel;

/**
 * Shows the contents of the file passed in the "directory" extra.
 */
public class RawDetailActivity extends ThemedActivity {

    /** The log tag */
    public final String logTag = "RawDetailActivity";

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public TextView fileTextView;

    /**
     * The path being shown; it is also set as the toolbar title.
     */
    public String directory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_raw_detail);

        Toolbar toolbar = (Toolbar)findViewById(R.id.raw_toolbar);
        setSupportActionBar(toolbar);

        // The text colour follows the theme: primary light text for the light theme name and
        // primary dark text for any other theme.
        boolean isLightTheme = themeName.equals("com_sampledev_chargemonitor_theme_LIGHT_THEME");
        int textColor = ContextCompat.getColor(this, isLightTheme ? android.R.color.primary_text_light : android.R.color.primary_text_dark);
        fileTextView = (TextView) findViewById(R.id.raw_file_textview_textview);
        fileTextView.setTextColor(textColor);

        // On a fresh start the path comes from the intent. After recreation it comes from the
        // saved title text, which onSaveInstanceState writes.
        if (savedInstanceState == null) {
            directory = getIntent().getStringExtra("directory");

            TextView title = (TextView) findViewById(R.id.raw_toolbar_title_textview);
            title.setText(directory);
        } else {
            directory = savedInstanceState.getString("directory");

            TextView title = (TextView) findViewById(R.id.raw_toolbar_title_textview);
            title.setText(savedInstanceState.getString("directory"));
        }

        // Initialise view model
        LogFileViewModel viewModel = new ViewModelProvider(this).get(LogFileViewModel.class);
        // Read the file in the background unless it has been loaded already
        if (viewModel.lines.getValue() == null) {
            // For an unreadable file, null is set, and the observer below receives it once it
            // becomes active and shows the "Unable to read" message.
            if (!new File(directory).canRead()) {
                viewModel.lines.setValue(null);
            } else {
                new Thread(new FileReadTask(viewModel, directory)).start();
            }
        }
        viewModel.lines.observe(this, new Observer() {
            @Override
            public void onChanged(Object data) {
                List<?> lines = (List<?>) data;
                // A non-null value must hold at least two entries, because indexes 0 and 1 are
                // both read.
                if (lines != null) {
                    fileTextView.setText((CharSequence) lines.get(0));
                    TextView contentsTextView = (TextView) findViewById(R.id.raw_value_textview);
                    contentsTextView.setText((CharSequence) lines.get(1));
                    ScrollView scrollView = (ScrollView) findViewById(R.id.raw_vertical_scrollview);
                    // Scrolls back to the top so new contents are shown from their first line.
                    scrollView.fullScroll(View.FOCUS_UP);
                } else {
                    fileTextView.setText("Unable to read " + directory);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Goes up to the declared parent activity, reusing it if it is already in the back
            // stack, and simply finishes when no parent is declared.
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent != null) {
                upIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                navigateUpTo(upIntent);
            } else {
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TextView textView = (TextView) findViewById(R.id.raw_toolbar_title_textview);
        // Saves the title text, which holds the path, so onCreate can restore the path from it.
        outState.putString("directory", textView.getText().toString());
    }
}
