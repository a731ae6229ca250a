/*
 * Saves a renamed history name from the fragment's edit text and always ends the fragment's action
 * mode afterwards.
 */
package ui.main;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.miromex.chargemonitor.ui.main.HistoryFragment;

import app.async.ChargeRepository;
import app.async.UpdateNameTask;

public final class RenameHistoryListener implements DialogInterface.OnClickListener {
    public final HistoryFragment fragment;
    public final String currentName;
    public final boolean allowEmpty;
    public final int historyId;

    public RenameHistoryListener(HistoryFragment fragment, String currentName, boolean allowEmpty, int historyId) {
        this.fragment = fragment;
        this.currentName = currentName;
        this.allowEmpty = allowEmpty;
        this.historyId = historyId;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String newName = fragment.renameEditText.getEditableText().toString();

        // A name is saved only if it is non-empty and either differs from currentName or
        // allowEmpty is set. For example, with currentName "A", entering "A" saves only when
        // allowEmpty is true, and an empty entry never saves.
        if ((!newName.equals(this.currentName) && !TextUtils.isEmpty(newName)) || (this.allowEmpty && !TextUtils.isEmpty(newName))) {
            ChargeRepository repository = fragment.historyViewModel.dao;
            // The update runs on the repository executor, not on the dialog click thread.
            repository.executor.execute(new UpdateNameTask(repository, historyId, newName));
        }

        fragment.actionMode.finish();
    }
}
