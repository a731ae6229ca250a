/*
 * Shows a single error row in the fragment's list when FileScanTask finds no power-supply entries;
 * it must run on the UI thread.
 */
package com.miromex.chargemonitor.ui.main;

import java.io.File;

public class ErrorListRunnable implements Runnable {
    public final FileScanTask task;

    public ErrorListRunnable(FileScanTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        RawFragment fragment = task.fragment;
        fragment.recyclerView.setAdapter(fragment.new RawFileAdapter(new File[]{new File("Unable to read /sys/class/power_supply/ ")}, false));
    }
}
