package com.miromex.chargemonitor.ui.main;

import java.io.File;

import decoration.DividerDecoration;

public class FileListRunnable implements Runnable {
    public final FileScanTask task;
    public final File[] files;

    public FileListRunnable(FileScanTask task, File[] files) {
        this.task = task;
        this.files = files;
    }

    @Override
    public void run() {
        // The divider is added each time this runs, so running it again adds another decoration.
        task.fragment.recyclerView.g(new DividerDecoration(task.context, 0x48, 0));
        RawFragment fragment = task.fragment;
        fragment.recyclerView.setAdapter(fragment.new RawFileAdapter(files, true));
    }
}
