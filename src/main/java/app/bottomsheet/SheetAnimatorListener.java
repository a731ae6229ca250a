/*
 * Relays each frame of a value animator to the bottom sheet behavior: the animated float is read
 * and handed to q on the behavior's field i.
 */
package app.bottomsheet;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import u2.f_2;

public class SheetAnimatorListener implements ValueAnimator.AnimatorUpdateListener
{
    public final BottomSheetBehavior behavior;

    public SheetAnimatorListener(BottomSheetBehavior behavior)
    {
        this.behavior = behavior;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator)
    {
        // The cast assumes the animator yields Float values; an animator producing another type
        // throws ClassCastException here.
        float value = (float) valueAnimator.getAnimatedValue();
        f_2 slideCallback = behavior.i;
        // When i is null the frame is dropped.
        if (slideCallback != null) {
            slideCallback.q(value);
        }
    }
}
