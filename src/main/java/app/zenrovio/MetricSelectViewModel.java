package app.zenrovio;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import java.util.List;

import app.history.db.HistoryDao;
import data.ChargeRepository;
import entity.HistoryEntry;

import v0.p_2;
import v0.q_2;
import v0.r_2;

/**
 * Exposes history entries for the selected metric; changing selection switches the source query.
 */
public class MetricSelectViewModel extends v0.a_2 {

    public final String tag = MetricSelectViewModel.class.getSimpleName();
    public final LiveData<List<HistoryEntry>> metricData;
    public final ChargeRepository dao;
    public final v0.l_2<Integer> selection;

    public MetricSelectViewModel(@NonNull Application application, ChargeRepository dao, int selection, MetricSelectCallback callback) {
        super(application);

        p_2.a(new v0.l_2<Integer>(), source -> dao.historyDao.loadEntry(source));

        this.selection = new v0.l_2<>();
        // Selection 1 to 5 each map to their own query; 0 and any other value fall back to the
        // full history.
        this.metricData = p_2.a(this.selection, selection1 -> {
            HistoryDao historyDao = dao.historyDao;
            if (selection1 != 0) {
                if (selection1 == 1) {
                    return historyDao.getHistoryForSelectionOne();
                }
                if (selection1 == 2) {
                    return historyDao.getHistoryForSelectionTwo();
                }
                if (selection1 == 3) {
                    return historyDao.getHistoryForSelectionThree();
                }
                if (selection1 == 4) {
                    return historyDao.getHistoryForSelectionFour();
                }
                if (selection1 == 5) {
                    return historyDao.getHistoryForSelectionFive();
                }
            }
            return historyDao.getHistory();
        });

        this.dao = dao;

        // Set last so the switch map, already wired above, performs the first query for the
        // initial selection.
        this.selection.l(selection);
    }

    public static final class MetricSelectFactory extends r_2.d_2 {

        public final Application application;
        public final ChargeRepository repository;

        public MetricSelectFactory(@NonNull Application application, ChargeRepository repository, int selection){
            this.application = application;
            this.repository = repository;
        }

        @NonNull
        @Override
        public <T extends q_2> T a(@NonNull Class<T> modelClass) {
            // The selection passed to the factory is not stored, so every model starts at
            // selection 0, the full history.
            return (T) new MetricSelectViewModel(application, repository, 0, null);
        }
    }
}
