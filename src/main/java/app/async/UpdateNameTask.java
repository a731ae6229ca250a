/*
 * Runnable that passes the stored id and name to arrayDao.updateName on the repository when run.
 */
package app.async;

public class UpdateNameTask implements Runnable {
    public final ChargeRepository database;
    public final int id;
    public final String name;

    public UpdateNameTask(ChargeRepository database, int id, String name) {
        this.database = database;
        this.id = id;
        this.name = name;
    }

    @Override
    public void run() {
        this.database.arrayDao.updateName(this.id, this.name);
    }
}
