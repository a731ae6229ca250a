package app.zenrovio;

import android.app.Application;

import androidx.annotation.NonNull;

import dao.BatteryDao;
import demo.DemoSource;
import entity.BatteryRecord;
import entity.HistoryEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves readings and entries from a DemoSource in place of the database, and keeps every id
 * given.
 */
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
            // Id 1 and id 2 get their own demo entries; every other id gets the default entry.
            demoSummaries.add(i, id == 1 ? demoSource.firstEntry() : id == 2 ? demoSource.secondEntry() : demoSource.defaultEntry());
        }
        return demoSummaries;
    }

    public DemoViewModel(@NonNull Application application, int[] ids) {
        super(application, ids);
        // A field without an initializer keeps the value set during the super constructor.
        if (demoSource == null) demoSource = new DemoSource(1);
    }


    @Override
    public List<BatteryRecord> loadGroup(BatteryDao source, int batteryId) {
        if (demoSource == null) demoSource = new DemoSource(1);
        return demoSource.readingsFor(batteryId);
    }

    @Override
    public int[] filterIds(int[] batteryIds) {
        return batteryIds;
    }


}
