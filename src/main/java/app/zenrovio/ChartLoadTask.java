/*
 * Builds chart datasets as a Callable: call reads the demo source's readings for index and passes
 * them to the view model's buildDatasets.
 */
package app.zenrovio;

import java.util.List;
import java.util.concurrent.Callable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import demo.DemoSource;

public class ChartLoadTask implements Callable<List<ILineDataSet>> {

    public final DemoSource source;
    public final int index;
    public final StaticChartViewModel viewModel;

    public ChartLoadTask(StaticChartViewModel viewModel, DemoSource source, int index) {
        this.viewModel = viewModel;
        this.source = source;
        this.index = index;
    }

    @Override
    public List<ILineDataSet> call() {
        // buildDatasets also rewrites the view model's smoothing fields and currentSeries.
        return viewModel.buildDatasets(source.readingsFor(index));
    }
}
