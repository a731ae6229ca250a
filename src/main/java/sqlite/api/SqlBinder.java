/*
 * Sets typed positional parameters on a statement, and is Closeable.
 */
package sqlite.api;

import java.io.Closeable;

public interface SqlBinder extends Closeable {
    void bindNull(int pos);

    void bindLong(int pos, long val);

    void bindDouble(int pos, double val);

    void bindString(int pos, String val);
}
