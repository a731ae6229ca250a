/*
 * A bindable compiled statement that runs as an insert or an update/delete.
 */
package sqlite.api;

public interface SqlStatement extends SqlBinder {
    long executeInsert();

    int executeUpdateDelete();
}
