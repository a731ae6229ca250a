package app.async;

public class DeleteItemTask implements Runnable {
    public final ChargeRepository database;
    public final int id;

    public DeleteItemTask(ChargeRepository database, int id) {
        this.database = database;
        this.id = id;
    }

    @Override
    public void run() {
        // When run, clears the "new" mark of the row with id through removeById; the row stays.
        this.database.arrayDao.removeById(this.id);
    }
}
