package app.bottomsheet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import p2.n_2;

/**
 * Holds a behavior and whether it should be expanded; the interface declares no method here.
 */
public class SheetFlagCallback implements n_2.a_2
{
    public final BottomSheetBehavior behavior;
    public final boolean expanded;

    public SheetFlagCallback(BottomSheetBehavior behavior, boolean expanded)
    {
        this.behavior = behavior;
        this.expanded = expanded;
    }
}
