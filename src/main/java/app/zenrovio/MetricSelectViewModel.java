/*
 * Exposes history entries filtered by an integer selection. metricData follows selection through
 * switchMap, so each new selection value swaps in a different observable query from the
 * repository's history DAO.
 */
package app.zenrovio;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.List;

import app.history.db.HistoryDao;
import app.async.ChargeRepository;
import battery.HistoryEntry;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class MetricSelectViewModel extends AndroidViewModel {

    public final String tag = MetricSelectViewModel.class.getSimpleName();
    public final LiveData<List<HistoryEntry>> metricData;
    public final ChargeRepository dao;
    public final MutableLiveData<Integer> selection;

    public MetricSelectViewModel(@NonNull Application application, ChargeRepository dao, int selection) {
        super(application);

        this.selection = new MutableLiveData<>();
        // Selections 1 to 5 map to observePending, observeFinished, observeFailed, observeRecent
        // and observeSelected. 0 and any other value fall through to observeAll.
        this.metricData = Transformations.switchMap(this.selection, selection1 -> {
            HistoryDao historyDao = dao.arrayDao;
            if (selection1 != 0) {
                if (selection1 == 1) {
                    return historyDao.observePending();
                }
                if (selection1 == 2) {
                    return historyDao.observeFinished();
                }
                if (selection1 == 3) {
                    return historyDao.observeFailed();
                }
                if (selection1 == 4) {
                    return historyDao.observeRecent();
                }
                if (selection1 == 5) {
                    return historyDao.observeSelected();
                }
            }
            return historyDao.observeAll();
        });

        this.dao = dao;

        // Set after metricData exists, so the first query comes from the constructor argument.
        // Later setValue calls on selection, made on the main thread, switch the query.
        this.selection.setValue(selection);
    }

    public static final class MetricSelectFactory extends ViewModelProvider.NewInstanceFactory {

        public final Application application;
        public final ChargeRepository repository;

        /**
         * The selection argument is not stored; create always starts the view model at selection 0
         * and ignores modelClass.
         */
        public MetricSelectFactory(@NonNull Application application, ChargeRepository repository, int selection){
            this.application = application;
            this.repository = repository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new MetricSelectViewModel(application, repository, 0);
        }
    }
}
