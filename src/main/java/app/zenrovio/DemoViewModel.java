/*
 * Feeds ChartViewModel with demo data instead of the database. The overridden hooks take readings
 * and history summaries from a DemoSource and pass ids through unfiltered; the inherited chart
 * building runs unchanged on that data.
 */
package app.zenrovio;

import android.app.Application;

import androidx.annotation.NonNull;

import app.async.BatteryDao;
import demo.DemoSource;
import battery.GraphPoint;
import battery.HistoryEntry;

import java.util.ArrayList;
import java.util.List;

public class DemoViewModel extends ChartViewModel {
    // Set lazily, the super constructor already calls the overrides
    public DemoSource demoSource;

    @Override
    public List<HistoryEntry> loadReadings(int[] batteryIds) {
        if (demoSource == null) demoSource = new DemoSource(1);
        DemoSource demoSource = this.demoSource;
        ArrayList<HistoryEntry> demoSummaries = new ArrayList<>(2);
        for (int i = 0; i < batteryIds.length; i++) {
            int id = batteryIds[i];
            // Ids 1 and 2 get their own history and every other id gets the third, so id 7 maps to
            // 3.
            demoSummaries.add(i, demoSource.getHistory(id == 1 ? 1 : id == 2 ? 2 : 3));
        }
        return demoSummaries;
    }

    public DemoViewModel(@NonNull Application application, int[] ids) {
        super(application, ids);
        if (demoSource == null) demoSource = new DemoSource(1);
    }


    @Override
    public List<GraphPoint> loadGroup(BatteryDao source, int batteryId) {
        if (demoSource == null) demoSource = new DemoSource(1);
        return demoSource.readingsFor(batteryId);
    }

    @Override
    public int[] filterIds(int[] batteryIds) {
        // Ids pass through unchecked, so demo ids need no matching rows in the database.
        return batteryIds;
    }


}
