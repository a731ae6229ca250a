/*
 * Drives a view's ViewPropertyAnimator through a chainable wrapper that holds the view only
 * weakly. Every method first resolves the reference and skips its work once the view is gone, so a
 * chain on a collected view does nothing. The setters return this, so alpha, translation, duration
 * and listeners can be chained. All of them act on the animator that view.animate() returns for
 * that view, so settings build up on it until it starts or cancel2 is called.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;


import java.lang.ref.WeakReference;

public final class ViewAnimatorWrapper {

    /**
     * Weak, so the wrapper does not by itself keep a view alive after its screen is gone; get()
     * then returns null and each method skips its work.
     */
    public WeakReference<View> view;

    public ViewAnimatorWrapper(View view) {
        this.view = new WeakReference<>(view);
    }

    public ViewAnimatorWrapper alpha2(float value) {
        View view = this.view.get();
        if (view != null) {
            view.animate().alpha(value);
        }
        return this;
    }

    public ViewAnimatorWrapper translationY2(float value) {
        View view = this.view.get();
        if (view != null) {
            view.animate().translationY(value);
        }
        return this;
    }

    public ViewAnimatorWrapper duration(long value) {
        View view = this.view.get();
        if (view != null) {
            view.animate().setDuration(value);
        }
        return this;
    }

    /**
     * Returns void rather than this, so it ends a chain; it stops any running property animation
     * on the view.
     */
    public void cancel2() {
        View view = this.view.get();
        if (view != null) {
            view.animate().cancel();
        }
    }

    public ViewAnimatorWrapper listener(androidx.core.view.ViewPropertyAnimatorListener callback) {
        View view = this.view.get();
        if (view != null) {
            setAnimationListener(view, callback);
        }
        return this;
    }

    /**
     * The animated view is the host container, whose parent every frame redraws. A null callback
     * clears the update listener.
     */
    public ViewAnimatorWrapper updateListener(final androidx.core.view.ViewPropertyAnimatorUpdateListener callback) {
        View view = this.view.get();
        if (view != null) {
            ValueAnimator.AnimatorUpdateListener listener = null;
            if (callback != null) {
                listener = new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The wrapped callback is only tested for null and is never called; on
                        // each frame this listener invalidates the view's parent, and the cast
                        // requires that parent to be a View.
                        View parent = (View) view.getParent();
                        parent.invalidate();
                    }
                };
            }
            view.animate().setUpdateListener(listener);
        }
        return this;
    }

    /**
     * Adapts the androidx callback to a platform listener and passes the view, not the Animator,
     * to start, end and cancel; repeat events go to the adapter's empty default. The animator
     * holds one listener, so this replaces any earlier one, and null removes it.
     */
    public final void setAnimationListener(final View view, final androidx.core.view.ViewPropertyAnimatorListener callbacks) {
        if (callbacks != null) {
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    callbacks.onAnimationStart(view);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    callbacks.onAnimationEnd(view);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    callbacks.onAnimationCancel(view);
                }
            };

            view.animate().setListener(listener);
        } else {
            view.animate().setListener(null);
        }
    }
}
