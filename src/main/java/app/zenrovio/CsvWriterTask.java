/*
 * Writes the requested batteries' readings as one CSV file per battery in the app cache and
 * returns their content Uris. call loads all rows through ListQueryTask on its own executor and
 * appends them to a builder. Each time historyId changes, it writes the builder under that
 * battery's name and starts a new one with a header. The last battery is written after the loop,
 * and the Uris are delivered through a new MutableLiveData. A failed load returns null instead.
 */
package app.zenrovio;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.lifecycle.MutableLiveData;

import com.miromex.chargemonitor.ui.main.RawDetailActivity;

import util.BatteryUtils;
import app.async.ListQueryTask;
import battery.GraphPoint;
import battery2.BatteryTimeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CsvWriterTask implements Callable {

    public final CsvExportViewModel viewModel;
    /**
     * The requested battery ids. Inside call a local named readings holds the loaded rows, so the
     * ids are reached as this.readings.
     */
    public final List readings;
    /**
     * Maps battery id to file name; an id missing from it is written as "Csv File".
     */
    public final SparseArray names;
    public final boolean fahrenheit;

    public CsvWriterTask(@NonNull final CsvExportViewModel viewModel, @NonNull final List readings, @NonNull final SparseArray names, boolean fahrenheit) {
        this.viewModel = viewModel;
        this.readings = readings;
        this.names = names;
        this.fahrenheit = fahrenheit;
    }

    @SuppressLint("LogConditional")
    @Override
    public Object call() {
        ListQueryTask readingsTask = new ListQueryTask(viewModel.dataSource, readings);
        ExecutorService service = Executors.newSingleThreadExecutor();
        Future<?> future = service.submit(readingsTask);
        service.shutdown();
        List<GraphPoint> readings = null;
        try {
            readings = (List<GraphPoint>) future.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        // A failed or interrupted load returns null, so the caller gets no LiveData.
        if (readings == null) return null;

        StringBuilder csvBuilder;
        ArrayList<Uri> files = new ArrayList<>(this.readings.size());
        File cacheDir = viewModel.getApplication().getCacheDir();
        csvBuilder = new StringBuilder();
        appendHeader(csvBuilder);
        // Without readings, the first requested battery gets a file with the header alone. Rows
        // must arrive grouped by battery, or one battery yields
        // several files under the same name, each overwriting the last.
        int idRating = readings.isEmpty() ? (Integer) this.readings.get(0) : readings.get(0).historyId;
        for (GraphPoint row : readings) {
            if (idRating != row.historyId) {
                String name = (String) names.get(idRating, "Csv File");
                var file = CsvExportViewModel.writeCsv(viewModel, csvBuilder, cacheDir, name);
                Uri uri;
                if (file != null) {
                    // The authority must match a FileProvider declared by the app for
                    // getUriForFile to resolve the file.
                    uri = FileProvider.getUriForFile(viewModel.getApplication(), "com.example.chargemonitor.provider", file);
                } else {
                    // A failed write still adds an entry, an empty Uri, so the list keeps one item
                    // per file attempted.
                    uri = new Uri.Builder().build();
                }
                files.add(uri);
                csvBuilder = new StringBuilder();
                appendHeader(csvBuilder);
                idRating = row.historyId;
            }

            // Temperature is divided by ten, so 253 becomes 25.3, before any Fahrenheit
            // conversion.
            var filteredTemp = row.temp / 10f;

            // Columns follow the header order. The temperature uses Locale.US so its decimal mark
            // is a dot and never adds a comma to the row; voltage is formatted with no decimals.
            csvBuilder.append(new StringBuilder()
                    .append(BatteryTimeFormatter.formatTime(row.duration))
                    .append(",")
                    .append(String.valueOf(row.capacity))
                    .append(",")
                    .append(String.valueOf(row.current))
                    .append(",")
                    .append(String.format("%.0f", row.voltage))
                    .append(",")
                    .append(String.format(Locale.US, "%.1f", fahrenheit ? BatteryUtils.toFahrenheit(filteredTemp) : filteredTemp))
                    .append(RawDetailActivity.LINE_SEPARATOR)
                    .toString());
        }
        String name = (String) names.get(idRating, "Csv File");
        var file = CsvExportViewModel.writeCsv(viewModel, csvBuilder, cacheDir, name);
        Uri uri;
        if (file != null) {
            uri = FileProvider.getUriForFile(viewModel.getApplication(), "com.example.chargemonitor.provider", file);
        } else {
            uri = new Uri.Builder().build();
        }
        files.add(uri);
        MutableLiveData<ArrayList<Uri>> filesLiveData = new MutableLiveData<>();
        // Runs on a worker thread
        filesLiveData.postValue(files);
        // Each call returns a fresh LiveData, which ExportMapper hands to switchMap as the new
        // source for files.
        return filesLiveData;
    }

    /**
     * The header unit follows the same fahrenheit flag used to convert each row's temperature.
     */
    private void appendHeader(StringBuilder csvBuilder) {
        csvBuilder.append("Time, Capacity %, Current mA, Voltage mV, Temperature ")
                .append(fahrenheit ? "°F" : "°C")
                .append(RawDetailActivity.LINE_SEPARATOR);
    }
}
