/*
 * Accessibility command that, when performed, moves a bottom sheet behavior to a state chosen at
 * construction, ignoring the view and the command arguments.
 */
package app.bottomsheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public class SheetStateSetter implements AccessibilityViewCommand
{
    public final BottomSheetBehavior behavior;
    public final int state;

    public SheetStateSetter(BottomSheetBehavior bottomSheetBehavior, int state)
    {
        this.behavior = bottomSheetBehavior;
        this.state = state;
    }

    @Override
    public boolean perform(View v, AccessibilityViewCommand.CommandArguments action)
    {
        behavior.setState(this.state);
        // Returning true tells the accessibility framework the action was handled.
        return true;
    }
}
