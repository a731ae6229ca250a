/*
 * Hands the sorted entries from FileScanTask to the fragment's list on the UI thread, adding a
 * divider decoration, as clickable rows that show only the last path segment.
 */
package com.miromex.chargemonitor.ui.main;

import java.io.File;

import battery2.DividerItemDecoration;

public class FileListRunnable implements Runnable {
    public final FileScanTask task;
    public final File[] files;

    public FileListRunnable(FileScanTask task, File[] files) {
        this.task = task;
        this.files = files;
    }

    @Override
    public void run() {
        task.fragment.recyclerView.addItemDecoration(new DividerItemDecoration(task.context, 0x48, 0));
        RawFragment fragment = task.fragment;
        fragment.recyclerView.setAdapter(fragment.new RawFileAdapter(files, true));
    }
}
