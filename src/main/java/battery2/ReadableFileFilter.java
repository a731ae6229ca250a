/*
 * Lets through only entries that are not directories and that this process can read.
 */
package battery2;

import java.io.File;
import java.io.FileFilter;

public class ReadableFileFilter implements FileFilter {
    public ReadableFileFilter(SysfsReader reader) {
    }

    @Override
    public boolean accept(File pathname) {
        return (!pathname.isDirectory()) && pathname.canRead();
    }
}
