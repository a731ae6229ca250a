package tasks;

import java.io.File;
import java.util.Arrays;

import app.zenrovio.LogFileViewModel;
import app.zenrovio.ReadableFileFilter;

/**
 * Reads every readable file of a directory: posts the file names and their contents as two
 * columns of text, or null when the directory cannot be listed.
 */
public class FileReadTask implements Runnable {
    public final LogFileViewModel viewModel;
    public final String directory;

    public FileReadTask(LogFileViewModel viewModel, String directory) {
        this.viewModel = viewModel;
        this.directory = directory;
    }

    @Override
    public void run() {
        final File[] files = new File(directory).listFiles(new ReadableFileFilter(viewModel));
        // listFiles gives null when the directory is missing or cannot be listed. Observers then
        // get null, not an empty list.
        if (files == null) {
            viewModel.lines.postValue(null);
            return;
        }
        // File order is by pathname, so the rows always come in the same order.
        Arrays.sort(files);
        final StringBuilder names = new StringBuilder();
        final StringBuilder values = new StringBuilder();
        for (File file : files) {
            String value = viewModel.readFileLines(file, viewModel.lineSeparator);
            // Each value ends with a separator, so the next file's name starts on a fresh row.
            if (!value.endsWith(viewModel.lineSeparator)) value += viewModel.lineSeparator;
            names.append(file.getName());
            // A value of several lines keeps its name's row aligned with it.
            for (int i = value.split(viewModel.lineSeparator, -1).length; i > 1; i--) {
                // With separator "\n", "a\nb\n" splits with limit -1 into three parts. Two
                // separators follow the name, matching the value's two rows.
                names.append(viewModel.lineSeparator);
            }
            values.append(value);
        }
        viewModel.lines.postValue(Arrays.asList(names.toString(), values.toString()));
    }
}
