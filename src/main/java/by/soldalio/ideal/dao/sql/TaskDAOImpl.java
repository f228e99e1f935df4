/*
 * Stores tasks in the task table and answers the per-performer questions a task list needs: which
 * tasks are active, which fall on today, and how many are done, due today or unseen. Dates are
 * kept as epoch milliseconds and the viewed flag as 1 or 0. Every list query turns its rows back
 * into Task objects through createEntity, the DAOImpl hook. The count queries select a single
 * COUNT column under the TASK_COUNT alias, and disposeRemovedTasks deletes a performer's tasks by
 * id.
 */
package by.soldalio.ideal.dao.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import by.soldalio.ideal.dao.TaskDAO;
import by.soldalio.ideal.model.dao.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TaskDAOImpl extends DAOImpl<Task> implements TaskDAO {

    public static final String TABLE_NAME = "task";


    public TaskDAOImpl(SQLiteDatabase db) {
        super(db);
    }


    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Dates are written as getTime() milliseconds and type and status as enum names, so close,
     * start and end dates, type and status must all be non-null; viewed becomes 1 for true and 0
     * for false.
     */
    @Override
    protected ContentValues getContentValues(Task entity) {
        ContentValues cv = new ContentValues();
        cv.put(Columns._ID, entity.getId());
        cv.put(Columns.VIEWED, entity.isViewed() ? 1 : 0);
        cv.put(Columns.PERFORMER, entity.getPerformer());
        cv.put(Columns.CLOSE_DATE, entity.getCloseDate().getTime());
        cv.put(Columns.START_DATE, entity.getStartDate().getTime());
        cv.put(Columns.END_DATE, entity.getEndDate().getTime());
        cv.put(Columns.AUTHOR, entity.getAuthor());
        cv.put(Columns.NAME, entity.getName());
        cv.put(Columns.TYPE, entity.getType().name());
        cv.put(Columns.STATUS, entity.getStatus().name());
        return cv;

    }

    @Override
    protected String[] getColumns() {
        return Columns.COLUMNS;
    }

    @Override
    protected Task createEntity(Cursor cursor) {
        Task entity = new Task();
        entity.setId(cursor.getLong(cursor.getColumnIndex(Columns._ID)));
        // Only a stored 1 reads back as viewed, matching the 1 or 0 written by getContentValues.
        entity.setViewed(cursor.getInt(cursor.getColumnIndex(Columns.VIEWED)) == 1);
        entity.setPerformer(cursor.getString(cursor.getColumnIndex(Columns.PERFORMER)));
        long closeDate = cursor.getLong(cursor.getColumnIndex(Columns.CLOSE_DATE));
        entity.setCloseDate(new Date(closeDate));
        long startDate = cursor.getLong(cursor.getColumnIndex(Columns.START_DATE));
        entity.setStartDate(new Date(startDate));
        long endDate = cursor.getLong(cursor.getColumnIndex(Columns.END_DATE));
        entity.setEndDate(new Date(endDate));
        entity.setAuthor(cursor.getString(cursor.getColumnIndex(Columns.AUTHOR)));
        entity.setName(cursor.getString(cursor.getColumnIndex(Columns.NAME)));
        // Type and status come back through valueOf, so the stored names must match the enum
        // constants exactly or an IllegalArgumentException is thrown.
        entity.setType(Task.Type.valueOf(cursor.getString(cursor.getColumnIndex(Columns.TYPE))));
        entity.setStatus(Task.Status.valueOf(cursor.getString(cursor.getColumnIndex(Columns.STATUS))));
        // Stages are not read from this table; each task gets a new empty list, so stages must be
        // loaded separately, for example through StageDAOImpl.readByTask.
        entity.setStages(new ArrayList<>());
        return entity;

    }

    @Override
    public List<Task> readlAllActiveTask(String performer) {
        // Clearing hour, minute, second and millisecond turns the current time into the start of
        // today for the close-date check.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        StringBuilder sb = new StringBuilder();
        // Keeps the performer's tasks that are not deleted and are either not closed or were
        // closed after the start of today. A task closed today at 10:00 has a close_date later
        // than midnight and stays; one closed yesterday drops out.
        sb.append(Columns.PERFORMER).append(" = ? AND ").append(Columns.STATUS).append(" <> ? AND (").append(Columns.STATUS).append(" <> ? OR ").append(Columns.CLOSE_DATE).append(" > ? )");
        // Sorted by descending _ID, so higher ids come first.
        Cursor cursor = db.query(getTableName(), getColumns(), sb.toString(), new String[]{performer, Task.Status.TASK_DELETED.name(), Task.Status.TASK_CLOSED.name(), Long.toString(today.getTimeInMillis())}, null, null, Columns._ID + " desc ");
        List<Task> entity = new ArrayList<Task>(cursor.getCount());
        while (cursor.moveToNext()) {
            entity.add(createEntity(cursor));
        }
        cursor.close();
        return entity;
    }


    public List<Task> readlAllTodayTask(String performer) {
        // Uses the current instant rather than midnight, so a task is today's only while now lies
        // between its start and end dates inclusive. For a task from 09:00 to 18:00 today, a call
        // at 12:00 matches and a call at 19:00 does not.
        Calendar today = Calendar.getInstance();
        String todayStr = Long.toString(today.getTimeInMillis());
        StringBuilder sb = new StringBuilder();
        sb.append(Columns.PERFORMER).append(" = ? AND ").append(Columns.START_DATE).append(" <= ? AND ").append(Columns.STATUS).append(" <> ? AND ").append(Columns.END_DATE).append(" >= ?");
        Cursor cursor = db.query(getTableName(), getColumns(), sb.toString(), new String[]{performer, todayStr, Task.Status.TASK_DELETED.name(), todayStr}, null, null, null);
        List<Task> entity = new ArrayList<Task>(cursor.getCount());
        while (cursor.moveToNext()) {
            entity.add(createEntity(cursor));
        }
        cursor.close();
        return entity;
    }

    @Override
    public int getCompletedTodayTaskCount(String performer) {
        Calendar today = Calendar.getInstance();
        String todayStr = Long.toString(today.getTimeInMillis());
        // Same date window as readlAllTodayTask but limited to TASK_CLOSED; the bind order start,
        // end, deleted, closed, performer must follow the placeholder order in the selection.
        Cursor cursor = db.query(getTableName(), new String[]{"COUNT(" + Columns._ID + ") " + Columns.TASK_COUNT}, Columns.START_DATE +
                "<= ? AND "+ Columns.END_DATE +
                " >= ? AND "+ Columns.STATUS +
                " <> ? AND "+ Columns.STATUS +
                " = ? AND " + Columns.PERFORMER+
                " = ?", new String[]{todayStr, todayStr,
                Task.Status.TASK_DELETED.name(),
                Task.Status.TASK_CLOSED.name(), performer}, null, null, null);
        // COUNT without GROUP BY returns exactly one row, so the loop assigns once and the initial
        // 0 is only a default.
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex(Columns.TASK_COUNT));
        }
        cursor.close();
        return count;
    }

    @Override
    public int getTodayTaskCount(String performer) {
        Calendar today = Calendar.getInstance();
        String todayStr = Long.toString(today.getTimeInMillis());
        // Counts the performer's non-deleted tasks whose start and end dates enclose the current
        // instant, the same conditions readlAllTodayTask lists, so for one moment it equals that
        // list's size.
        Cursor cursor = db.query(getTableName(), new String[]{"COUNT(" + Columns._ID + ") " + Columns.TASK_COUNT},
                Columns.START_DATE +
                "<= ? AND "+
                Columns.END_DATE +
                " >= ? AND "+
                Columns.STATUS +
                " <> ? AND " + Columns.PERFORMER+
                " = ?", new String[]{todayStr, todayStr,
                Task.Status.TASK_DELETED.name(),
                performer}, null, null, null);
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex(Columns.TASK_COUNT));
        }
        cursor.close();
        return count;
    }


    @Override
    public int getNewTaskCount(String performer) {
        // A new task has viewed stored as 0 and status TASK_CREATED; viewed is bound as the string
        // "0" to match the 0 written by getContentValues.
        Cursor cursor = db.query(getTableName(), new String[]{"COUNT(" + Columns._ID + ") " + Columns.TASK_COUNT}, Columns.VIEWED + " = ? AND " + Columns.STATUS + " = ? AND " + Columns.PERFORMER + " = ?", new String[]{"0", Task.Status.TASK_CREATED.name(), performer}, null, null, null);

        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex(Columns.TASK_COUNT));
        }
        cursor.close();
        return count;
    }

    @Override
    public void disposeRemovedTasks(String performer, List<Long> ids) {

        Long[] longs = new Long[ids.size()];
        Arrays.toString(ids.toArray(longs));

        StringBuilder b = new StringBuilder();
        b.append(Columns._ID).append(" IN (");
        for (long l : ids) {
            b.append(l).append(",");
        }
        b.deleteCharAt(b.length()-1);
        b.append(")");


        // Each id is deleted in its own statement and only when the row also belongs to the given
        // performer, so other performers' tasks with those ids stay; the log reports the rows each
        // delete removed, 0 when the id is absent.
        for (long l : ids) {
            int i = db.delete(TaskDAOImpl.TABLE_NAME, Columns.PERFORMER + " = ? AND " + Columns._ID + " = ?", new String[]{performer, String.valueOf(l)});

            Log.w("OVC",i + " removed");
        }
    }

    public static abstract class Columns extends DAOImpl.Columns {

        public static final String START_DATE = "start_date";
        public static final String END_DATE = "end_date";
        public static final String AUTHOR = "author";
        public static final String NAME = "name";
        public static final String TYPE = "task_type";
        public static final String STATUS = "status";
        public static final String PERFORMER = "performer";
        public static final String CLOSE_DATE = "close_date";
        public static final String VIEWED = "viewed";

        public static final String MAX_ORDER = "max_order";
        /**
         * TASK_COUNT is the alias of the COUNT(_id) result column read by the count queries; it is
         * not part of COLUMNS.
         */
        public static final String TASK_COUNT = "task_count";

        public static final String[] COLUMNS = new String[]{_ID, START_DATE, END_DATE, AUTHOR, NAME, TYPE, STATUS, PERFORMER, CLOSE_DATE, VIEWED};

    }

}
