/*
 * Accepts non-directory paths the process can read; the constructor ignores its view model
 * argument.
 */
package app.zenrovio;

import java.io.File;
import java.io.FileFilter;

public class ReadableFileFilter implements FileFilter {

    public ReadableFileFilter(LogFileViewModel viewModel) {}

    @Override
    public boolean accept(File pathname) {
        return !pathname.isDirectory() && pathname.canRead();
    }
}
