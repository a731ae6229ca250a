/*
 * Holds a single-thread executor, so submitted tasks run one at a time in submission order.
 */
package app.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BackgroundExecutor
{
    public final Executor executor;

    public BackgroundExecutor()
    {
        executor = Executors.newSingleThreadExecutor();
        new Handler(Looper.getMainLooper());
    }
}
