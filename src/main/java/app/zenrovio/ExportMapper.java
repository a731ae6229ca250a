package app.zenrovio;

import android.net.Uri;
import android.util.SparseArray;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;

import app.async.ListLoadTask;
import battery.HistorySummary;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ExportMapper implements Function {

    public final CsvExportViewModel viewModel;

    public ExportMapper(CsvExportViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public Object apply(Object exportRequest) {
        List<Integer> readings = ((CsvExportViewModel.ExportRequest) exportRequest).ids;
        // Filepath name listing
        SparseArray<String> batteryNames = new SparseArray<>();
        ListLoadTask summariesTask = new ListLoadTask(viewModel.repository, readings);
        ExecutorService service = Executors.newSingleThreadExecutor();
        Future<?> future = service.submit(summariesTask);
        service.shutdown();
        List<HistorySummary> summaries = null;
        try {
            summaries = (List<HistorySummary>) future.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        if (summaries != null) {
            for (int i = 0; i < summaries.size(); i++) {
                if (readings.contains(summaries.get(i).id)) {
                    String title = summaries.get(i).customName;
                    title = title != null ? title : summaries.get(i).name;
                    title = title.replace('\u0000', '-').replaceAll("[\\\\/:*?\"<>|]", "-");
                    batteryNames.append(summaries.get(i).id, title);
                }
            }
        }
        viewModel.fileNames = batteryNames;
        service = Executors.newSingleThreadExecutor();
        Future<?> filesTask = service.submit(new CsvWriterTask(viewModel, readings, viewModel.fileNames, ((CsvExportViewModel.ExportRequest) exportRequest).fahrenheit));
        service.shutdown();
        LiveData<ArrayList<Uri>> filesData = null;
        try {
            filesData = (LiveData<ArrayList<Uri>>) filesTask.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return filesData;
    }
}
