/*
 * Hosts the settings fragment and opens nested preference screens as fragments of their own. A
 * launch carrying the notification-preferences intent category jumps straight to the
 * "sound_screen" subtree. Any other launch shows the root screen. The toolbar title is saved and
 * restored across recreation. Each nested screen replaces the current fragment and goes on the
 * back stack, so back returns to the parent screen.
 */
package com.miromex.chargemonitor.ui.preference;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.miromex.chargemonitor.R;

import java.util.Set;

import app.ui.graphs.ThemedActivity;
import app.settings.ChargeMonitorSettingsFragment;

/**
 * Displays the PreferenceFragment of the PreferenceLibrary
 */
public class PreferenceActivity extends ThemedActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        Toolbar myToolbar = findViewById(R.id.preference_toolbar);
        setSupportActionBar(myToolbar);

        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them, and only the title needs restoring.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            final Set<String> categories = intent.getCategories();
            if (categories != null && categories.contains(android.app.Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)) {
                Fragment preference = new ChargeMonitorSettingsFragment();
                final Bundle args = new Bundle();
                // ARG_PREFERENCE_ROOT makes the fragment show only the screen with this key.
                args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, "sound_screen");
                preference.setArguments(args);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment, preference, "sound_screen");
                transaction.commit();
            } else {
                getSupportActionBar().setTitle("Settings");

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment, new ChargeMonitorSettingsFragment())
                        .commit();
            }

        } else {
            // Falls back to an empty title when none was saved, since onSaveInstanceState skips a
            // null title.
            getSupportActionBar().setTitle(savedInstanceState.getString("toolbarTitle", ""));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        final CharSequence title = getSupportActionBar().getTitle();
        if (title != null) {
            outState.putString("toolbarTitle", title.toString());
        }
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
        final Fragment preference = new ChargeMonitorSettingsFragment();
        final Bundle args = new Bundle();
        // The new fragment is rooted at the tapped screen's key, which also serves as the fragment
        // tag and back-stack name.
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.getKey());
        preference.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.fragment, preference, pref.getKey());
        transaction.addToBackStack(pref.getKey());
        transaction.commit();
        // Returning true reports that the activity has handled the navigation itself.
        return true;
    }
}
