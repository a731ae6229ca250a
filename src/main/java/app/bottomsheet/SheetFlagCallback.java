/*
 * Abstract base for window-inset listeners that keep a bottom sheet behavior and an expanded flag
 * fixed at construction; concrete subclasses supply the listener method.
 */
package app.bottomsheet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.google.android.material.internal.ViewUtils;

public abstract class SheetFlagCallback implements ViewUtils.OnApplyWindowInsetsListener
{
    public final BottomSheetBehavior behavior;
    public final boolean expanded;

    public SheetFlagCallback(BottomSheetBehavior behavior, boolean expanded)
    {
        this.behavior = behavior;
        this.expanded = expanded;
    }
}
