/*
 * Activity base that picks one of three full-screen themes from a stored preference and sets the
 * layout-fullscreen flag whenever the window gains focus.
 */
package app.ui.graphs;

import android.content.SharedPreferences;
import android.view.View;

import com.miromex.chargemonitor.R;

public class ThemedActivity extends app.crash.BaseActivity {

    @Override
    public void applyTheme(SharedPreferences preferences) {
        // A missing preference means the black theme, and any stored value other than the two
        // named ones falls through to the light theme.
        themeName = preferences.getString(
                "com_sampledev_chargemonitor_theme",
                "com_sampledev_chargemonitor_theme_BLACK_THEME"
        );

        if (themeName != null) {
            int theme;
            if (themeName.equals("com_sampledev_chargemonitor_theme_BLACK_THEME")) {
                theme = R.style.Theme_AppCompat_NoActionBar_FullScreen_Black;
            } else if (themeName.equals("com_sampledev_chargemonitor_theme_DARK_THEME")) {
                theme = R.style.Theme_AppCompat_NoActionBar_FullScreen;
            } else {
                theme = R.style.Theme_AppCompat_Light_NoActionBar_FullScreen;
            }

            setTheme(theme);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Set again on every focus gain, not just once when the activity starts.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
}
