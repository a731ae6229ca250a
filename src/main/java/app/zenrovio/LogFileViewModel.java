/*
 * Holds a log file's lines in LiveData and reads a whole text file into one string.
 */
package app.zenrovio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class LogFileViewModel extends ViewModel {

    public final String lineSeparator = System.getProperty("line.separator");
    public final MutableLiveData<List<String>> lines = new MutableLiveData<>();
    public boolean loaded = false;
    public String message = "";
    public int state = -1;

    @Override
    protected void onCleared() {

    }

    /**
     * readLine strips line endings, so the given separator is appended after every line, the last
     * included. For example, lines a and b with separator \n give a\nb\n.
     */
    public final String readFileLines(File file, String lineSeparator) {

        StringBuilder result = new StringBuilder();
        String line;

        try {

            try (BufferedReader in = new BufferedReader(new FileReader(file))) {

                while ((line = in.readLine()) != null) {

                    result.append(line).append(lineSeparator);

                }
            }
        } catch (IOException e) {

            // An IOException whose cause matches one of two errno texts returns a fixed message
            // instead of the content. Any other cause falls through, returning what was read
            // before the failure.
            switch (e.getCause().toString()) {
                case "android.system.ErrnoException: read failed: ENODATA (No data available)":

                    String error = "No dataTYPE available exception";
                    return error;

                case "android.system.ErrnoException: read failed: EINVAL (Invalid argument)":

                    String invalidArgumentError = "Invalid argument exception";
                    return invalidArgumentError;
            }
        }

        return result.toString();
    }

}
