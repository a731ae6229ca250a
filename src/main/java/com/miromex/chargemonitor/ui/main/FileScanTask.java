/*
 * Lists the power-supply directory on a worker thread and keeps only the entries that
 * PowerSupplyFilter accepts. It then posts FileListRunnable or ErrorListRunnable to the fragment's
 * activity, so the list is filled on the UI thread.
 */
package com.miromex.chargemonitor.ui.main;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

import base.PowerSupplyFilter;

public class FileScanTask implements Runnable {
    public final RawFragment fragment;
    public final Context context;

    public FileScanTask(RawFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void run() {
        RawFragment fragment = this.fragment;
        int flags = RawFragment.DEFAULT_FLAGS;

        File[] files = new File("sys/class/power_supply").listFiles(new PowerSupplyFilter(fragment));
        // listFiles returns null when the path is not a readable directory, so a null result and
        // an empty one both lead to the error row.
        if (files == null || files.length == 0) {
            fragment.getActivity().runOnUiThread(new ErrorListRunnable(this));
        } else {
            Arrays.sort(files);
            fragment.getActivity().runOnUiThread(new FileListRunnable(this, files));
        }
    }
}
