package app.bottomsheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import m0.d_2;

/**
 * Binds one fixed sheet state to an accessibility action.
 */
public class SheetStateSetter implements d_2
{
    public final BottomSheetBehavior behavior;
    public final int state;

    public SheetStateSetter(BottomSheetBehavior bottomSheetBehavior, int state)
    {
        this.behavior = bottomSheetBehavior;
        this.state = state;
    }

    /**
     * Moves the sheet to the stored state and always reports the action as handled.
     */
    @Override
    public boolean a(View v, d_2.a_2 action)
    {
        behavior.B(this.state);
        return true;
    }
}
