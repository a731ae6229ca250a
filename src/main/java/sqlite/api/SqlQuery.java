/*
 * Pairs SQL text with a callback that binds its arguments.
 */
package sqlite.api;

public interface SqlQuery {
    String getSql();
    void bind(SqlBinder binder);
}
