/*
 * Reads every readable file in a directory into one text report and returns it through
 * ReaderCallback on the main thread. The constructor starts a worker thread at once: it lists and
 * sorts the files, appends one "name: contents" line per file, and keeps the uevent file's
 * multi-line contents for the end. It then posts postResult to the main looper. output and
 * succeeded are written by that thread and read by postResult after the post; each instance reads
 * once.
 */
package battery2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

public class SysfsReader {
    public final String lineSeparator = System.getProperty("line.separator");
    public final ReaderCallback callback;
    /**
     * Filled only by the worker thread; postResult reads it after the thread has posted.
     */
    public final StringBuilder output = new StringBuilder(200);
    public boolean succeeded;
    public final Handler handler;

    public final Runnable postResult = new Runnable() {
        @Override
        public void run() {
            if (succeeded) {
                callback.logCurrentStatus(true, output.toString());
            } else {
                callback.logCurrentStatus(false, null);
            }
        }

    };

    public interface ReaderCallback {
        void logCurrentStatus(boolean readSucceeded, String details);
    }


    public SysfsReader(final String path, ReaderCallback callback) {
        this.callback = callback;
        // Bound to the main looper, so the callback runs on the UI thread whatever thread builds
        // the reader.
        handler = new Handler(Looper.getMainLooper());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                // listFiles returns null when path is not a directory or cannot be listed, and
                // that becomes the failure result.
                File[] files = new File(path).listFiles(new ReadableFileFilter(SysfsReader.this));
                succeeded = files != null;

                if (!succeeded) {
                    handler.post(postResult);
                } else {
                    // Sorting by path gives a stable alphabetical order in the report.
                    Arrays.sort(files);
                    boolean extra_reading = false;
                    StringBuilder event = new StringBuilder();
                    for (File file : files) {
                        String s = file.toString();
                        String file_str = s.substring(s.lastIndexOf("/") + 1);
                        if (!file_str.equals("uevent")) {
                            StringBuilder sb = new StringBuilder();
                            // replaces the file content for the two known read errors
                            String errorText = null;
                            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                                String line;
                                // Lines are joined with spaces so each file stays on one report
                                // line, e.g. "status: Charging ".
                                while ((line = br.readLine()) != null) {
                                    sb.append(line);
                                    sb.append(" ");
                                }
                            } catch (IOException e) {
                                // Only the two errno messages are translated; any other
                                // IOException leaves errorText null, so whatever text was read
                                // before the failure is written.
                                String msg = e.getCause().toString();
                                switch (msg) {
                                    case "android.system.ErrnoException: read failed: EINVAL (Invalid argument)":
                                        errorText = "Invalid argument exception";
                                        break;
                                    case "android.system.ErrnoException: read failed: ENODATA (No data available)":
                                        errorText = "No data available exception";
                                        break;
                                }
                            }
                            output.append(file_str).append(": ").append(errorText != null ? errorText : sb.toString());
                        } else {
                            StringBuilder sb = new StringBuilder();
                            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                                String line;
                                while ((line = br.readLine()) != null) {
                                    sb.append(line);
                                    sb.append(lineSeparator);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // A non-empty uevent is held back and skips the separator here; it is
                            // written last with its own line breaks. An empty one is listed by
                            // name alone.
                            event.append(sb.toString());
                            if (!TextUtils.isEmpty(event.toString())) {
                                extra_reading = true;
                                continue;
                            } else {
                                output.append(file_str);
                            }
                        }
                        output.append(lineSeparator);

                    }
                    if (extra_reading) {
                        output.append("uevent").append(": ").append(event.toString());
                    }
                    succeeded = true;
                    handler.post(postResult);
                }
            }
        });
        t.start();
    }

}
