/*
 * Fades six battery info text views in while a snackbar is shown and out once it is dismissed.
 * onShown and onDismissed both call setInfoVisibility, which sets a starting alpha and then
 * staggers one alpha animation per view. The views are looked up in the view given to the
 * constructor.
 */
package ui.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.miromex.chargemonitor.R;
import com.miromex.chargemonitor.ui.main.InfoFragment;

public class InfoSnackbarCallback extends Snackbar.Callback
{
    public final View infoView;

    @Override
    public void onShown(Snackbar sb) {
        setInfoVisibility(View.VISIBLE);
    }

    @Override
    public void onDismissed(Snackbar transientBottomBar, int event) {
        setInfoVisibility(View.GONE);
    }

    public InfoSnackbarCallback(InfoFragment context, View rootView) {
        super();
        this.infoView = rootView;
    }

    public final void setInfoVisibility(final int visibility) {
        final TextView[] targets = new TextView[] {
            this.infoView.findViewById(R.id.info_power_textview),
            this.infoView.findViewById(R.id.info_technology_textview),
            this.infoView.findViewById(R.id.info_health_textview),
            this.infoView.findViewById(R.id.info_voltage_textview),
            this.infoView.findViewById(R.id.info_current_textview),
            this.infoView.findViewById(R.id.info_temperature_textview)
        };

        // Alpha 1 for showing, 0 for hiding.
        final int targetAlpha = visibility == View.VISIBLE ? 1 : 0;
        // If any lookup returns null the NullPointerException is caught here and the remaining
        // steps are skipped without error.
        try {

            // set the starting alpha of all textviews: 0 when fading in, 1 when fading out
            int startingAlpha = visibility == View.VISIBLE ? 0 : 1;
            for (int i = 0; i < targets.length; i++) {
                targets[i].setAlpha(startingAlpha);
            }

            // Make all textviews visible before fading them in
            if (visibility == View.VISIBLE) {
                for (int i = 0; i < targets.length; i++) {
                    targets[i].setVisibility(visibility);
                }
            }

            // Animate every textview from the last to the first with a growing delay;
            // when the first one is done, all textviews get the final visibility
            int delayIter = 1;
            // With 70 ms per step, index 5 starts after 70 ms, index 4 after 140, and index 0 last
            // after 420, so the first view's end listener fires after the others have started. The
            // loop runs from 5 down, one step for each of the six targets.
            for (int i = 5; i >= 0; i--) {
                if (i == 0) {
                    targets[0].animate()
                        .alpha(targetAlpha)
                        .setStartDelay(70 * delayIter)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                for (TextView textView : targets) {
                                    // On fade out the views stay visible until this point, so GONE
                                    // is applied only after the fade ends.
                                    textView.setVisibility(visibility);
                                }
                                // animate() returns the same animator each time for a view, so the
                                // listener is removed to keep it from firing on later animations
                                // of targets[0].
                                targets[0].animate().setListener(null);
                            }
                        });
                } else {
                    targets[i].animate()
                        .alpha(targetAlpha)
                        .setStartDelay(70 * delayIter);
                }
                delayIter++;
            }
        } catch (NullPointerException npe) {}
    }
}
