/*
 * Maps rows of the stage table to Stage objects and back, with each stage pointing at a shop user
 * and a task by id. getContentValues and createEntity are the DAOImpl hooks for writing and
 * reading. readByTask and removeByTask select or delete every stage of one task. The related User
 * and Task objects are only id holders; their other fields are not loaded here.
 */
package by.soldalio.ideal.dao.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import by.soldalio.ideal.dao.StageDAO;
import by.soldalio.ideal.model.dao.Stage;
import by.soldalio.ideal.model.dao.Task;
import by.soldalio.ideal.model.dao.User;

import java.util.ArrayList;
import java.util.List;

public class StageDAOImpl extends DAOImpl<Stage> implements StageDAO {

    public static final String TABLE_NAME = "stage";


    public StageDAOImpl(SQLiteDatabase db) {
        super(db);
    }


    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Status is stored as its enum name and the shop and task as bare ids, so status, shop and
     * task must all be non-null or this throws a NullPointerException; the _ID is written from the
     * entity.
     */
    @Override
    protected ContentValues getContentValues(Stage entity) {
        ContentValues cv = new ContentValues();
        cv.put(Columns._ID, entity.getId());
        cv.put(Columns.ORDER, entity.getOrder());
        cv.put(Columns.STATUS, entity.getStatus().name());
        cv.put(Columns.COMMENT, entity.getComment());
        cv.put(Columns.USER_ID, entity.getShop().getId());
        cv.put(Columns.TASK_ID, entity.getTask().getId());
        return cv;
    }

    @Override
    protected String[] getColumns() {
        return Columns.COLUMNS;
    }

    @Override
    protected Stage createEntity(Cursor cursor) {
        Stage entity = new Stage();
        entity.setId(cursor.getLong(cursor.getColumnIndex(Columns._ID)));
        entity.setOrder(cursor.getInt(cursor.getColumnIndex(Columns.ORDER)));
        // valueOf needs the stored text to equal a Task.Status constant name exactly, otherwise it
        // throws IllegalArgumentException.
        entity.setStatus(Task.Status.valueOf(cursor.getString(cursor.getColumnIndex(Columns.STATUS))));
        entity.setComment(cursor.getString(cursor.getColumnIndex(Columns.COMMENT)));
        User shop = new User();
        shop.setId(cursor.getLong(cursor.getColumnIndex(Columns.USER_ID)));
        entity.setShop(shop);
        Task task = new Task();
        task.setId(cursor.getLong(cursor.getColumnIndex(Columns.TASK_ID)));
        entity.setTask(task);
        return entity;
    }

    @Override
    public List<Stage> readByTask(long taskId) {
        // Sorted by stage_order ascending so the list follows stage sequence; the cursor count
        // presizes the list, and a task with no stages gives an empty list.
        Cursor cursor = db.query(getTableName(), getColumns(), Columns.TASK_ID + " = ? ", new String[]{Long.toString(taskId)}, null, null, Columns.ORDER);
        List<Stage> entity = new ArrayList<Stage>(cursor.getCount());
        while (cursor.moveToNext()) {
            entity.add(createEntity(cursor));
        }
        cursor.close();
        return entity;
    }

    @Override
    public void removeByTask(long taskId) {
        // Removes every stage of the task in one statement; an unknown task id matches no rows and
        // nothing changes.
        db.delete(getTableName(), Columns.TASK_ID + " = ?", new String[]{String.valueOf(taskId)});
    }


    public static abstract class Columns extends DAOImpl.Columns {

        public static final String ORDER = "stage_order";
        public static final String STATUS = "status";
        public static final String USER_ID = "user_id";
        public static final String TASK_ID = "task_id";
        public static final String COMMENT = "comment";

        public static final String[] COLUMNS = new String[]{_ID, ORDER, STATUS, COMMENT, USER_ID, TASK_ID};

    }

}
