package app.settings;

import java.io.File;
import java.io.FileFilter;

/**
 * Keeps only entries the app can read; the fragment argument is not used.
 */
public class ReadableFileFilter implements FileFilter {
    
    public ReadableFileFilter(final ChargeMonitorSettingsFragment fragment) {
    }
    
    /**
     * Checks if the file is readable.
     *
     * @param pathname The file to test.
     * @return {@code true} if the file exists and is readable. {@code false} otherwise.
     */
    @Override
    public boolean accept(final File pathname) {
        // Also false when the file does not exist.
        return pathname.canRead();
    }
}
