package ui.main;

import androidx.fragment.app.Fragment;

/**
 * A page of the main window, with the help its help button shows.
 */
public abstract class BasePageFragment extends Fragment {

    public abstract void showHelpSnackbar();

    /**
     * Pages are unpinned unless a subclass overrides this.
     */
    public boolean isPinned() {
        return false;
    }
}
