package base;

import java.io.File;
import java.io.FileFilter;

import com.miromex.chargemonitor.ui.main.RawFragment;

/**
 * Keeps the power supplies, each a directory, whether readable or not.
 */
public class PowerSupplyFilter implements FileFilter {

    /**
     * The fragment is neither kept nor used.
     */
    public PowerSupplyFilter(RawFragment fragment) {
    }

    @Override
    public boolean accept(File pathname) {
        // Plain files are rejected.
        return pathname.isDirectory();
    }
}
