/*
 * Routes click events to one of three screens through a single listener class. Each constructor
 * records its target together with a kind code: 0 for BatteryGraphActivity, 1 for
 * BatteryGraphFragment and 2 for MainActivity. onClick switches on that code, casts the target
 * back and acts on its state. On the graph screens it steps the bottom sheet through its states;
 * on the main screen it shows help for the page that is visible.
 */
package app.ui.graphs;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.miromex.chargemonitor.ui.graphs.BatteryGraphActivity;
import com.miromex.chargemonitor.ui.main.MainActivity;

import ui.main.AbstractHistoryFragment;

public final class ClickDispatcher implements View.OnClickListener {

    public final Object target;
    /**
     * Must match the target's type, because onClick casts target by this value; each of the three
     * constructors sets both fields as a matching pair.
     */
    public final int kind;

    public ClickDispatcher(BatteryGraphActivity activity) {
        this.kind = 0;
        this.target = activity;
    }

    public ClickDispatcher(BatteryGraphFragment fragment) {
        this.kind = 1;
        this.target = fragment;
    }

    public ClickDispatcher(MainActivity activity) {
        this.kind = 2;
        this.target = activity;
    }

    @Override
    public final void onClick(@SuppressWarnings("unused") View v) {
        switch (this.kind) {
            case 0: { // BatteryGraphActivity
                BatteryGraphActivity activity = (BatteryGraphActivity) this.target;
                BottomSheetBehavior<LinearLayout> sheetBehavior = activity.bottomSheetBehavior;
                // Cycles the sheet from expanded to collapsed to hidden and back to expanded.
                // Leaving collapsed turns on the arrow rotation and fade flags before hiding.
                // Leaving hidden turns them off and restores full alpha first, so the sheet does
                // not come back faded. Dragging and settling states fall through with no change.
                switch (sheetBehavior.getState()) {
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        break;
                    }
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        activity.rotateArrowEnabled = true;
                        activity.fadeSheetEnabled = true;
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        break;
                    }
                    case BottomSheetBehavior.STATE_HIDDEN: {

                        activity.rotateArrowEnabled = false;
                        activity.fadeSheetEnabled = false;
                        activity.bottomLayout.setAlpha(1.0f);
                        activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        break;
                    }
                }
                break;
            }
            case 1: { // BatteryGraphFragment
                BottomSheetBehavior<LinearLayout> sheetBehavior = ((BatteryGraphFragment) this.target).bottomSheet;
                // The fragment only toggles between collapsed and expanded; a click while the
                // sheet is dragging, settling or hidden does nothing.
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;
            }
            case 2: { // MainActivity
                MainActivity activity = (MainActivity) this.target;

                // On a tablet layout the info help is shown whatever page is current; on phones
                // the pager's current page chooses the help. The history fragment may be null and
                // the raw page may have no view yet, so both are checked before use.
                if (activity.isTabletLayout) {
                    activity.infoFragment.showHelpSnackbar();
                } else {
                    switch (activity.viewPager.getCurrentItem()) {
                        case 0: {
                            activity.infoFragment.showHelpSnackbar();
                            break;
                        }
                        case 1: {
                            AbstractHistoryFragment historyFragment = activity.historyFragment;
                            if (historyFragment != null) {
                                historyFragment.showHelpSnackbar();
                            }
                            break;
                        }
                        case 2: {
                            View rootView = activity.rawFragment.getView();
                            if (rootView != null) {
                                Snackbar.make(rootView,
                                        "Click directory to see contents", Snackbar.LENGTH_LONG)
                                        .show();
                            }
                            break;
                        }
                    }
                }
                break;
            }
        }
    }
}
