/*
 * Gives the SQLite DAOs their common create, read, update and delete logic, leaving subclasses to
 * supply the table name, column list, row-to-entity mapping and entity-to-row values. All queries
 * go through the SQLiteDatabase passed to the constructor. The id-based operations match on the
 * BaseColumns _ID column. Helpers build IN-list placeholders and convert string lists to and from
 * JSON array text.
 */
package by.soldalio.ideal.dao.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import by.soldalio.ideal.dao.DAO;
import by.soldalio.ideal.model.dao.Entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class DAOImpl<T extends Entity> implements DAO<T> {

    protected SQLiteDatabase db;

    public DAOImpl(SQLiteDatabase db) {
        super();
        this.db = db;
    }

    @Override
    public long create(T entity) {
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value is stored
        // in the entity either way.
        long id = db.insert(getTableName(), null, getContentValues(entity));
        entity.setId(id);
        return id;
    }

    @Override
    public T read(long id) {
        Cursor cursor = db.query(getTableName(), getColumns(), Columns._ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        T entity = null;
        // Keeps the last matching row; when nothing matches, null is returned.
        while (cursor.moveToNext()) {
            entity = createEntity(cursor);
        }
        cursor.close();
        return entity;
    }

    @Override
    public void update(T entity) {
        db.update(getTableName(), getContentValues(entity),
                Columns._ID + " = ? ",
                new String[]{String.valueOf(entity.getId())});
    }

    @Override
    public void delete(long id) {
        db.delete(getTableName(), Columns._ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    @Override
    public void deleteByIds(Collection<Long> ids) {
        // Ids are bound as arguments, one placeholder each, rather than concatenated into the SQL.
        String[] selectionArgs = new String[ids.size()];
        int item=0;
        for (Long id : ids) {
            selectionArgs[item++] = id.toString();
        }
        // Example: ids {4, 9} give the clause _id IN (?,?) with the arguments "4" and "9".
        db.delete(getTableName(), Columns._ID + " IN (" + makeMultipleRestriction(ids.size()) + ")",
                selectionArgs);
    }

    @Override
    public List<T> readAll() {
        Cursor cursor = db.query(getTableName(), getColumns(),
                null, null, null, null, null);
        List<T> entity = new ArrayList<T>(cursor.getCount());
        while (cursor.moveToNext()) {
            entity.add(createEntity(cursor));
        }
        cursor.close();
        return entity;
    }

    /**
     * Appends ",?" once per item, then strips the leading comma: size 3 gives ",?,?,?" and then
     * "?,?,?", while size 0 gives an empty string.
     */
    protected String makeMultipleRestriction(int size) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            sb.append(",").append("?");
        }
        return sb.toString().replaceFirst(",", "");
    }

    /**
     * Example: the list a, b becomes the text ["a","b"], which parse turns back into the same
     * list.
     */
    protected String makeLine(List<String> values) {
        JSONArray object = new JSONArray(values);
        return object.toString();
    }

    /**
     * Malformed text yields an empty list, or the entries read before the failure; the
     * JSONException is not passed on.
     */
    protected List<String> parse(String line) {
        List<String> result = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(line);
            result = new ArrayList<String>(array.length());
            for (int i = 0; i < array.length(); i++) {
                result.add(array.getString(i));
            }
        } catch (JSONException e) {
        }
        return result;
    }

    protected abstract String getTableName();

    protected abstract T createEntity(Cursor cursor);

    protected abstract ContentValues getContentValues(T entity);

    protected abstract String[] getColumns();

    /**
     * Base for each subclass's column constants, inheriting _ID from BaseColumns.
     */
    public static abstract class Columns implements BaseColumns {

    }
}
