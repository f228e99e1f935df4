/*
 * Stores per-user notes for a point in the notes table, plugging the notes, point id and user name
 * columns into DAOImpl's generic operations. getNotes is the one extra query; it turns the rows
 * for a point and user into a single note string.
 */
package by.soldalio.ideal.dao.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import by.soldalio.ideal.dao.NotesDAO;
import by.soldalio.ideal.model.dao.Notes;

import java.util.ArrayList;
import java.util.List;

public class NotesDAOImpl extends DAOImpl<Notes> implements NotesDAO{

    public static final String TABLE_NAME = "notes";
    
    public NotesDAOImpl(SQLiteDatabase db) {
        super(db);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected ContentValues getContentValues(Notes entity) {
        // _ID is left out, so inserts get a database-assigned id and updates never change it.
        ContentValues cv = new ContentValues();
        cv.put(Columns.NOTES, entity.getNotes());
        cv.put(Columns.POINT_ID, entity.getPointId());
        cv.put(Columns.USER_NAME, entity.getUserName());
        return cv;
    }

    @Override
    protected String[] getColumns() {
        return Columns.COLUMNS;
    }

    @Override
    protected Notes createEntity(Cursor cursor) {
        Notes entity = new Notes();
        entity.setId(cursor.getLong(cursor.getColumnIndex(Columns._ID)));
        entity.setNotes(cursor.getString(cursor.getColumnIndex(Columns.NOTES)));
        entity.setPointId(cursor.getLong(cursor.getColumnIndex(Columns.POINT_ID)));
        entity.setUserName(cursor.getString(cursor.getColumnIndex(Columns.USER_NAME)));
        return entity;
    }
    
    @Override
    public String getNotes(long pointId, String userName) {
          StringBuilder sb = new StringBuilder();
          // Builds "point_id = ? AND user_name = ? "; both values are bound as arguments, not
          // inlined.
          sb.append(Columns.POINT_ID).append(" = ? AND ").append(Columns.USER_NAME).append(" = ? ");
        Cursor cursor = db.query(getTableName(), getColumns(),
                sb.toString(), new String[] { Long.toString(pointId), userName },
                null, null, null);
        // Every matching row is turned into an entity, even though only the text of the first one
        // is used.
        List<Notes> entity = new ArrayList<Notes>(cursor.getCount());
        while (cursor.moveToNext()) {
            entity.add(createEntity(cursor));
        }
        cursor.close();
        
        // Returns an empty string when no note exists; if several rows match, the first one
        // returned wins, and the query fixes no order.
        return entity.size() < 1 ? "" : entity.get(0).getNotes();
    }
    
    public static abstract class Columns extends DAOImpl.Columns {

        public static final String NOTES = "notes";
        public static final String POINT_ID = "point_id";
        public static final String USER_NAME = "user_name";
        public static final String COLUMNS[] = new String[]{_ID, NOTES, POINT_ID, USER_NAME};
    }
}
