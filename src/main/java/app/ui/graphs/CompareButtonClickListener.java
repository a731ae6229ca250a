/*
 * Handles the compare button: it checks the adapter's current selection and either opens the
 * comparison screen or shows a snackbar explaining why it does not.
 */
package app.ui.graphs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.miromex.chargemonitor.ui.graphs.CompareGraphActivity;

public class CompareButtonClickListener implements View.OnClickListener {

    public final CompareGraphFragment fragment;
    /**
     * Total number of listed entries, fixed when the listener is created.
     */
    public final int count;

    public CompareButtonClickListener(CompareGraphFragment fragment, int count) {
        this.fragment = fragment;
        this.count = count;
    }

    @Override
    public void onClick(View view) {
        String message;
        int[] positions = fragment.adapter.getSelectedPositions();
        // Fewer than two selections are rejected, and so is selecting every entry. Example: with 5
        // entries, 2 to 4 selected positions start CompareGraphActivity, while 5 selected
        // positions give the different-graphs message.
        switch (positions.length) {
            case 0: {
                message = "Select at least 2 graphs";
                break;
            }
            case 1: {
                message = "Select at least 2 graphs";
                break;
            }
            default: {
                int selectedGraphsCount = positions.length;
                if (selectedGraphsCount == count) {
                    message = "Select different graphs";
                    break;
                }

                Context context = fragment.getContext();
                if (context != null) {
                    Intent intent = CompareGraphActivity.createIntent(context, positions);
                    context.startActivity(intent);
                }
                // The current activity is finished after the comparison is started, and the method
                // returns so that no snackbar appears on success.
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    activity.finish();
                }
                return;
            }
        }

        Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }
}
