/*
 * Dialog button listener whose click does nothing. Its two shared instances are the cancel buttons
 * of the fragment's recalibration dialogs, so closing the dialog is the only effect.
 */
package app.settings;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    
    public static final NoOpClickListener CURRENT_CANCEL_LISTENER = new NoOpClickListener(0);
    public static final NoOpClickListener CHARGE_CANCEL_LISTENER = new NoOpClickListener(1);
    
    public final int kind;
    
    public NoOpClickListener(final int kind) {
        this.kind = kind;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        switch (this.kind) {
            case 0:
                break;
            default:
                break;
        }
    }
}
