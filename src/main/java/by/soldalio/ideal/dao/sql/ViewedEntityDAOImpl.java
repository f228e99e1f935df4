/*
 * Records which entities a user has viewed, as rows of entity class name, entity id and user name.
 * It also counts how many of a set of entities have no such row. getNewObjectCount does this with
 * one parameterized IN query whose placeholders come from makeMultipleRestriction, and isViewed
 * reuses it for a single id.
 */
package by.soldalio.ideal.dao.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import by.soldalio.ideal.dao.ViewedEntityDAO;
import by.soldalio.ideal.model.dao.Entity;
import by.soldalio.ideal.model.dao.ViewedEntity;

import java.util.ArrayList;
import java.util.List;

public class ViewedEntityDAOImpl extends DAOImpl<ViewedEntity> implements ViewedEntityDAO {

    public static final String TABLE_NAME = "viewed_entity";


    public ViewedEntityDAOImpl(SQLiteDatabase db) {
        super(db);
    }

  @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * No _ID is put, so the row id is left to the database.
     */
    @Override
    protected ContentValues getContentValues(ViewedEntity entity) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.ENTITY_CLASS, entity.getEntityClass());
        cv.put(Columns.ENTITY_ID, entity.getEntityId());
        cv.put(Columns.USER_NAME, entity.getUserName());
        return cv;

    }

    @Override
    protected String[] getColumns() {
        return Columns.COLUMNS;
    }

    @Override
    protected ViewedEntity createEntity(Cursor cursor) {
        ViewedEntity entity = new ViewedEntity();
        entity.setId(cursor.getLong(cursor.getColumnIndex(Columns._ID)));
        entity.setEntityClass(cursor.getString(cursor.getColumnIndex(Columns.ENTITY_CLASS)));
        entity.setEntityId(cursor.getLong(cursor.getColumnIndex(Columns.ENTITY_ID)));
        entity.setUserName(cursor.getString(cursor.getColumnIndex(Columns.USER_NAME)));
        return entity;
    }

    @Override
    public int getNewObjectCount(String className, String user, List<Entity> entitys) {
        // The argument array must follow placeholder order: every entity id first to fill the IN
        // list, then the class name and the user name for the two trailing placeholders.
        int argIndex = 0;
        String[] args = new String[entitys.size() + 2];
        for (Entity entity : entitys) {
            args[argIndex++] = Long.toString(entity.getId());
        }
        args[argIndex++] = className;
        args[argIndex++] = user;

        // COUNT counts matching rows, not distinct entity ids.
        Cursor cursor = db.query(getTableName(), new String[]{"COUNT(" + Columns._ID + ") " + Columns.VIEWED_COUNT}, Columns.ENTITY_ID + " IN (" + makeMultipleRestriction(entitys.size()) + ") AND "+Columns.ENTITY_CLASS+" = ? AND "+Columns.USER_NAME+" = ?", args, null, null, null);


        int count = 0;

        while (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex(Columns.VIEWED_COUNT));
        }
        cursor.close();
        // New objects are those without a viewed row: for 5 entities of which 3 have rows, 5 - 3 =
        // 2. An empty list gives an empty IN list, which SQLite treats as matching nothing, so the
        // result is 0 - 0 = 0.
        return entitys.size() - count;
    }

    @Override
    protected String makeMultipleRestriction(int argsCount) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < argsCount; i++) {
            sb.append(",");
            sb.append("?");
        }
        return sb.toString().replaceFirst(",", "");
    }

    @Override
    public boolean isViewed(String className, String user, long entityId) {
        List<Entity> entitys = new ArrayList<Entity>();
        ViewedEntity entity = new ViewedEntity();
        entity.setId(entityId);
        entitys.add(entity);
        int count = getNewObjectCount(className, user, entitys);
        return count==0;
    }

    public static abstract class Columns extends DAOImpl.Columns {

        public static final String ENTITY_CLASS = "entity_class";
        public static final String ENTITY_ID = "entity_id";
        public static final String USER_NAME = "user_name";

        public static final String VIEWED_COUNT = "viewed_count";


        public static final String[] COLUMNS = new String[]{_ID, ENTITY_CLASS, ENTITY_ID, USER_NAME};

    }

}
