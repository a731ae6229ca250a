/*
 * Turns CSV export requests into lists of shareable files. Posting an ExportRequest to requests
 * makes switchMap run ExportMapper, whose LiveData of content Uris becomes what files emits, but
 * only while files has an observer. The mapper loads battery names, stores them in fileNames and
 * runs CsvWriterTask, which calls writeCsv once per battery file.
 */
package app.zenrovio;

import android.app.Application;
import android.net.Uri;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.miromex.chargemonitor.ChargeMonitorApp;
import com.miromex.chargemonitor.db.AppDatabase;

import app.async.BatteryDao;
import app.async.ChargeRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CsvExportViewModel extends AndroidViewModel {

    // Boilerplate
    public static final class Factory extends ViewModelProvider.AndroidViewModelFactory {

        public final Application app;

        @SuppressWarnings("SameParameterValue")
        public Factory(@NonNull Application app) {
            super(app);
            this.app = app;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // The constructor is private, so this factory is the only way to create the model.
            return (T) new CsvExportViewModel(app);
        }
    }

    /**
     * Export request
     */
    public static class ExportRequest implements Comparable<ExportRequest> {
        public final List<Integer> ids;
        public final boolean fahrenheit;

        public ExportRequest(List<Integer> ids, boolean fahrenheit) {
            this.ids = ids;
            this.fahrenheit = fahrenheit;
        }

        @Override
        public int compareTo(ExportRequest that) {
            // Any difference yields 1 and equal requests yield 0, so this serves only as an
            // equality test. Ids are compared in order, so [1,2] and [2,1] differ.
            if (fahrenheit != that.fahrenheit) return 1;
            if (ids.size() != that.ids.size()) return 1;
            for (int i = 0; i < that.ids.size(); i++) {
                if (!Objects.equals(ids.get(i), that.ids.get(i))) {
                    return 1;
                }
            }
            return 0;
        }
    }

    public final String tag = CsvExportViewModel.class.getSimpleName();
    public final BatteryDao dataSource;
    public final ChargeRepository repository;
    /**
     * Replaced by ExportMapper on each request; maps battery id to file name.
     */
    public SparseArray<String> fileNames;
    public final MutableLiveData<ExportRequest> requests = new MutableLiveData<>();
    public final LiveData<ArrayList<Uri>> files =
            Transformations.switchMap(requests, new ExportMapper(this));


    private CsvExportViewModel(@NonNull Application application) {
        super(application);
        ChargeMonitorApp monitorApp = ((ChargeMonitorApp) application);
        Objects.requireNonNull(monitorApp);
        AppDatabase db = AppDatabase.getInstance(monitorApp);
        dataSource = db.getHistoryRepository();
        repository = db.getGraphRepository();
    }

    /**
     * Writes the builder's text to cacheDir/name.csv, replacing any file of that name, and returns
     * null if creating or writing throws IOException. getBytes uses the platform default charset.
     */
    public static File writeCsv(final CsvExportViewModel viewModel, final StringBuilder csvBuilder, File cacheDir, final String name) {
        Objects.requireNonNull(viewModel);
        File file;

        try {
            file = new File(cacheDir + File.separator + name + ".csv");
            FileOutputStream stream = new FileOutputStream(file);
            // The stream is closed even if write throws.
            try { stream.write(csvBuilder.toString().getBytes()); } finally { stream.close(); }
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

}
