/*
 * Runnable that passes the stored id to arrayDao.deleteById on the repository when run.
 */
package app.async;

public class DeleteByIdTask implements Runnable {
    public final ChargeRepository database;
    public final int id;

    public DeleteByIdTask(ChargeRepository database, int id) {
        this.database = database;
        this.id = id;
    }

    @Override
    public void run() {
        this.database.arrayDao.deleteById(this.id);
    }
}
