/*
 * Binds a group of DAOs to one SQLite transaction. The constructor opens the writable database and
 * begins the transaction. createDao builds implementation objects that all share that database
 * handle, commit marks the transaction successful, and close ends it and closes the database. Work
 * is kept only if commit is called before close; otherwise ending the transaction discards it.
 */
package by.soldalio.ideal.dao.sql.db;

import android.database.sqlite.SQLiteDatabase;

import by.soldalio.ideal.dao.AnketaDAO;
import by.soldalio.ideal.dao.ChatMessageDao;
import by.soldalio.ideal.dao.DAO;
import by.soldalio.ideal.dao.NotesDAO;
import by.soldalio.ideal.dao.RequestDAO;
import by.soldalio.ideal.dao.SendedValueDAO;
import by.soldalio.ideal.dao.StageDAO;
import by.soldalio.ideal.dao.TaskDAO;
import by.soldalio.ideal.dao.Transaction;
import by.soldalio.ideal.dao.UserDAO;
import by.soldalio.ideal.dao.ViewedEntityDAO;
import by.soldalio.ideal.dao.sql.AnketaDAOImpl;
import by.soldalio.ideal.dao.sql.ChatMessageDAOImpl;
import by.soldalio.ideal.dao.sql.NotesDAOImpl;
import by.soldalio.ideal.dao.sql.RequestDAOImpl;
import by.soldalio.ideal.dao.sql.SendedValueDAOImpl;
import by.soldalio.ideal.dao.sql.StageDAOImpl;
import by.soldalio.ideal.dao.sql.TaskDAOImpl;
import by.soldalio.ideal.dao.sql.UserDAOImpl;
import by.soldalio.ideal.dao.sql.ViewedEntityDAOImpl;
import by.soldalio.ideal.model.dao.Entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TransactionSQL implements Transaction {
    /**
     * Maps each DAO interface to its SQL implementation, filled once at class load; every
     * implementation is built through a public constructor that takes an SQLiteDatabase.
     */
    private static final Map<Class<? extends DAO<?>>, Class<? extends DAO<?>>> CLASSES;

    static {
        CLASSES = new ConcurrentHashMap<Class<? extends DAO<?>>, Class<? extends DAO<?>>>();
        CLASSES.put(ChatMessageDao.class, ChatMessageDAOImpl.class);
        CLASSES.put(UserDAO.class, UserDAOImpl.class);
        CLASSES.put(TaskDAO.class, TaskDAOImpl.class);
        CLASSES.put(StageDAO.class, StageDAOImpl.class);
        CLASSES.put(AnketaDAO.class, AnketaDAOImpl.class);
        CLASSES.put(SendedValueDAO.class, SendedValueDAOImpl.class);
        CLASSES.put(RequestDAO.class, RequestDAOImpl.class);
        CLASSES.put(ViewedEntityDAO.class, ViewedEntityDAOImpl.class);
        CLASSES.put(NotesDAO.class, NotesDAOImpl.class);
    }

    private SQLiteDatabase db;

    public TransactionSQL(DataBaseHelper dbHelper) {
        db = dbHelper.getWritableDatabase();
        db.beginTransaction();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends DAO<? extends Entity>> T createDao(Class<T> iface) {
        // For an interface missing from the map this is null, and the call below then throws
        // inside the try. A missing constructor or a failing constructor is caught there too, so
        // in each of these cases createDao returns null.
        Class<? extends DAO<?>> oclass = CLASSES.get(iface);
        DAO daoi;
        try {
            daoi = oclass.getConstructor(SQLiteDatabase.class).newInstance(db);

        } catch (Exception e) {
            e.printStackTrace();
            daoi = null;
        }
        return (T) daoi;
    }

    @Override
    public void commit() {
        // Only marks the transaction; the changes become permanent when close calls
        // endTransaction.
        db.setTransactionSuccessful();
    }

    /**
     * Does nothing itself; work is discarded when close ends a transaction that commit never
     * marked.
     */
    @Override
    public void rollback() {

    }

    @Override
    public void close() {
        // endTransaction commits or rolls back depending on whether commit ran, and it must come
        // before the database is closed.
        db.endTransaction();
        db.close();
    }

}
