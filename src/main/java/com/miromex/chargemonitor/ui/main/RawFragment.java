/*
 * Lists the entries of the power-supply directory with a read-access icon for each, and opens
 * RawDetailActivity for a tapped entry. onViewCreated sets up the list and starts FileScanTask on
 * a new thread. That task posts FileListRunnable or ErrorListRunnable, which install a
 * RawFileAdapter on recyclerView from the UI thread. recyclerView is the state those classes
 * share, so it must be set before the scan starts.
 */
package com.miromex.chargemonitor.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.miromex.chargemonitor.R;

import java.io.File;

import ui.main.BasePageFragment;

import androidx.appcompat.content.res.AppCompatResources;

public class RawFragment extends BasePageFragment {
    /**
     * Zero; it is the bottom padding when show is false and the flag value in FileScanTask.
     */
    public static final int DEFAULT_FLAGS = 0x0;
    public RecyclerView recyclerView;

    @Override
    public void showHelpSnackbar() {
        if (getView() != null) {
            Snackbar.make(getView(), "Click directory to see contents", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * When show is true, the activity must implement HistoryFragment.HistoryCallback, whose bottom
     * inset becomes the list's bottom padding.
     */
    public void updateBottomPadding(boolean show) {
        if (recyclerView != null) {
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                    recyclerView.getPaddingRight(), show ? ((HistoryFragment.HistoryCallback) getActivity()).getBottomInset() : DEFAULT_FLAGS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_raw, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        Context context = root.getContext();
        recyclerView = root.findViewById(R.id.raw_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        updateBottomPadding(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("showHelpFAB", true));
        // The scan runs off the UI thread, so the list stays empty until a posted runnable sets
        // its adapter.
        new Thread(new FileScanTask(this, context)).start();
    }


        /**
         * An inner class of the fragment, so it can call getContext and startActivity. shortNames
         * selects both the label format and whether rows are clickable.
         */
        public class RawFileAdapter extends RecyclerView.Adapter {
            public final File[] files;
            public final boolean shortNames;

            public RawFileAdapter(File[] files, boolean shortNames) {
                this.files = files;
                this.shortNames = shortNames;
            }

            @Override
            public int getItemCount() {
                return files == null ? 0 : files.length;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RawFileViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.fragment_raw_item, parent, false));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                RawFileViewHolder h = (RawFileViewHolder) holder;
                String directory = files[position].toString();
                // Short names keep the slash, so "/sys/class/power_supply/battery" shows as
                // "/battery"; the error row uses full names, so its message shows unchanged.
                h.nameText.setText(shortNames ? directory.substring(directory.lastIndexOf("/")) : directory);
                // getContext returns null once the fragment is detached, and the icon is then left
                // as it was.
                if (getContext() != null) {
                    h.readIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), files[position].canRead() ? R.drawable.ic_visibility_44dp : R.drawable.ic_visibility_off_44dp));
                }
            }

            public class RawFileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                public final TextView nameText;
                public final ImageView readIcon;

                public RawFileViewHolder(View itemView) {
                    super(itemView);
                    nameText = itemView.findViewById(R.id.raw_textview);
                    readIcon = itemView.findViewById(R.id.raw_can_read_image);
                    // Only short-name rows, which are the real directory entries, get a click
                    // listener.
                    if (shortNames) {
                        itemView.setOnClickListener(this);
                    }
                }

                @Override
                public void onClick(View v) {
                    if (files != null) {

                        Intent intent = new Intent(getContext(), RawDetailActivity.class);
                        // The trailing slash is added here, so the extra holds a directory path
                        // ending in "/".
                        intent.putExtra("directory", files[getAdapterPosition()].toString() + "/");
                        startActivity(intent);
                    }
                }
            }
        }
    }
