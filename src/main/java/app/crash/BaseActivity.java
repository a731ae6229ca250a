package app.crash;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    /**
     * The stored theme preference, once applyTheme has read it.
     */
    public String themeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before any view is inflated, so the theme applies to all of them.
        applyTheme(PreferenceManager.getDefaultSharedPreferences(this));
        super.onCreate(savedInstanceState);
    }

    /**
     * This is empty, so themeName stays null unless an override sets it. It runs before
     * super.onCreate, when no view exists yet.
     */
    public void applyTheme(SharedPreferences preferences) {
    }
}
