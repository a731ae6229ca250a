/*
 * Holds nothing: the constructor accepts an animator update listener and keeps no reference to it.
 */
package app.animation.listener;

import android.animation.ValueAnimator;

public class AnimatorUpdateListenerHolder {

    public AnimatorUpdateListenerHolder(ValueAnimator.AnimatorUpdateListener listener) {

    }
}
