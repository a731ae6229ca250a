/*
 * Gets font bytes out of a raw resource, an InputStream or a content URI, either into a file in
 * the app cache directory or into a read-only memory map. createTempFontFile supplies a fresh
 * file, copyRawResource opens the resource and hands it to copyStreamToFile, and mapFontUri maps
 * the whole file behind a URI. I/O failures come back as false or null rather than as exceptions.
 */
package font.compat;

import java.lang.StringBuilder;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class TypefaceCompatUtil {
    private static final String TAG = "TypefaceCompatUtil";

    public static boolean copyStreamToFile(File file, InputStream fileInputStream) {
        // Allow disk writes on this thread while copying
        StrictMode.ThreadPolicy prevPolicy = StrictMode.allowThreadDiskWrites();

        // Copy the stream contents to the file
        FileOutputStream out = null;
        try {
            // false truncates the file, so an older copy is overwritten rather than appended to.
            out = new FileOutputStream(file, false);
            final byte[] buffer = new byte[1024];
            int readLen;
            // read returns -1 at the end of the stream; only readLen bytes of each 1024-byte
            // buffer are written, so a short last read of 300 bytes writes just 300.
            while ((readLen = fileInputStream.read(buffer)) != -1) {
                out.write(buffer, 0, readLen);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            // Restore the original policy.
            StrictMode.setThreadPolicy(prevPolicy);
        }
    }

    /**
     * Create a temp file in the cache directory.
     */
    @Nullable
    public static File createTempFontFile(@NonNull Context context) {
        final File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // Process and thread ids keep names distinct per thread: for example, pid 1234 and tid
        // 5678 give .font1234-5678- followed by 0 to 99.
        final String prefix = new StringBuilder(".font").append(Process.myPid()).append("-").append(Process.myTid())
                .append("-").toString();

        for (int i = 0; i < 100; ++i) {
            File file = new File(cacheDir, prefix + i);

            try {
                // createNewFile returns false when the name exists, so the loop moves on; once all
                // 100 names are taken or fail, the method returns null.
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException ignore) {}
        }

        return null;
    }

    @Nullable
    public static ByteBuffer mapFontUri(@NonNull Context context, @Nullable CancellationSignal cancellationSignal, @NonNull Uri uri) {
        // Both resources close on exit; the mapped buffer stays valid after its channel closes.
        try (final ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver()
                .openFileDescriptor(uri, "r", cancellationSignal)) {
            if (parcelFileDescriptor == null) {
                return null;
            }
            try (final FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor())) {
                final FileChannel fileChannel = fileInputStream.getChannel();
                final long size = fileChannel.size();
                return fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean copyRawResource(File file, Resources res, int resId) {
        InputStream is = null;
        try {
            is = res.openRawResource(resId);
            return copyStreamToFile(file, is);
        } finally {
            // copyStreamToFile does not close its input, so the stream opened here is closed here;
            // close failures are ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
