package app.ui;

import android.content.Context;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

/**
 * A message with an optional title: cancelable lets back or a touch outside close it, html reads
 * the message as HTML, okButton adds a button that closes it.
 */
public class MessageDialog {
    public final AlertDialog dialog;

    public MessageDialog(Context context, boolean cancelable, boolean html, boolean okButton, String title, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(html ? Html.fromHtml(message) : message)
                .setCancelable(cancelable);
        // A null listener still closes the dialog, because AlertDialog dismisses after a button
        // click.
        if (okButton) builder.setPositiveButton(android.R.string.ok, null);
        // The dialog is created but not shown; the caller shows it.
        dialog = builder.create();
    }

    public boolean isDialogShowing() {
        return dialog.isShowing();
    }
}
