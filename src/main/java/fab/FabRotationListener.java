/*
 * Before each draw, compares the rotation read from fab.y with the value stored in fab.r, and on a
 * change stores it and calls fab.v().
 */
package fab;

import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.d_2;

public class FabRotationListener implements ViewTreeObserver.OnPreDrawListener {
    public final d_2 fab;

    @Override
    public boolean onPreDraw() {
        d_2 fab = this.fab;
        final float rotation = fab.y.getRotation();
        if (fab.r != rotation) {
            fab.r = rotation;
            fab.v();
        }
        // Returning true lets the draw go ahead whether or not the rotation changed.
        return true;
    }

    public FabRotationListener(d_2 fab) {
        this.fab = fab;
    }
}
