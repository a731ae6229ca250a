package app.zenrovio;

import java.util.List;
import java.util.concurrent.Callable;

import records.EntrySource;

/**
 * Builds chart datasets for one indexed entry list; running it also replaces the view model's
 * smoothing state and current series.
 */
public class ChartLoadTask implements Callable<List<t1.e_2>> {

    public final EntrySource source;
    public final int index;
    public final StaticChartViewModel viewModel;

    public ChartLoadTask(StaticChartViewModel viewModel, EntrySource source, int index) {
        this.viewModel = viewModel;
        this.source = source;
        this.index = index;
    }

    @Override
    public List<t1.e_2> call() {
        return viewModel.buildDatasets(source.getEntries(index));
    }
}
