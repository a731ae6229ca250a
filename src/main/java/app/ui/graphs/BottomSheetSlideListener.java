/*
 * Ties the bottom sheet's slide progress to the graph screen: the sheet fades in, the more button
 * flips through 180 degrees, and the stored layout params' height shrinks by up to half the
 * sheet's height.
 */
package app.ui.graphs;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class BottomSheetSlideListener extends BottomSheetBehavior.BottomSheetCallback {

    public final BatteryGraphFragment fragment;
    public final CoordinatorLayout.LayoutParams layoutParams;

    public BottomSheetSlideListener(BatteryGraphFragment fragment, CoordinatorLayout.LayoutParams layoutParams) {
        this.fragment = fragment;
        this.layoutParams = layoutParams;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) { }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
        bottomSheet.setAlpha(slideOffset);
        fragment.moreButton.setRotationX(180 * slideOffset); //rotate button.
        // Example: selectedIndex 1200, sheet height 600 and offset 0.5 give 1200 - 150 = 1050. The
        // halving is integer division and happens before the float multiply.
        layoutParams.height = fragment.selectedIndex - (int) (bottomSheet.getHeight() / 2 * slideOffset);
        fragment.chart.requestLayout();
    }
}
