/*
 * Records which values have already been sent, keyed by a stage id, an anketa id and the value
 * string, and answers whether a value is present in the sended_values table. Entities become rows
 * through getContentValues and rows come back through createEntity, both hooks overridden from
 * DAOImpl. The two isSended overloads query the inherited db handle directly.
 */
package by.soldalio.ideal.dao.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import by.soldalio.ideal.dao.SendedValueDAO;
import by.soldalio.ideal.model.dao.SendedValue;

public class SendedValueDAOImpl extends DAOImpl<SendedValue> implements SendedValueDAO {

    public static final String TABLE_NAME = "sended_values";


    public SendedValueDAOImpl(SQLiteDatabase db) {
        super(db);
    }


    /**
     * Matches all three columns at once, with the ids bound as decimal strings; any number of
     * matching rows counts as sent, so duplicate rows still give true.
     */
    @Override
    public boolean isSended(long stageId, long anketaId, String value) {
        Cursor cursor = db.query(getTableName(), getColumns(), Columns.STAGE_ID + " = ? AND " + Columns.ANKETA_ID + " = ? AND " + Columns.SENDED_VALUES + " = ?", new String[]{Long.toString(stageId), Long.toString(anketaId), value}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count>0;
    }

    /**
     * Looser check than the three-argument overload: a value recorded under any stage or anketa
     * makes this true.
     */
    @Override
    public boolean isSended(String value) {
        Cursor cursor = db.query(getTableName(), getColumns(), Columns.SENDED_VALUES + " = ?", new String[]{value}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count>0;
    }


    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * No _ID is put, so the row id is left to the database; the id that createEntity reads back is
     * never written from the entity here.
     */
    @Override
    protected ContentValues getContentValues(SendedValue entity) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.STAGE_ID, entity.getStageId());
        cv.put(Columns.ANKETA_ID, entity.getAnketaId());
        cv.put(Columns.SENDED_VALUES, entity.getSendedValues());
        return cv;
    }

    @Override
    protected String[] getColumns() {
        return Columns.COLUMNS;
    }

    @Override
    protected SendedValue createEntity(Cursor cursor) {
        SendedValue entity = new SendedValue();
        entity.setId(cursor.getLong(cursor.getColumnIndex(Columns._ID)));
        entity.setStageId(cursor.getLong(cursor.getColumnIndex(Columns.STAGE_ID)));
        entity.setAnketaId(cursor.getLong(cursor.getColumnIndex(Columns.ANKETA_ID)));
        entity.setSendedValues(cursor.getString(cursor.getColumnIndex(Columns.SENDED_VALUES)));
        return entity;
    }

    /**
     * Implements BaseColumns directly for _ID, rather than extending DAOImpl.Columns as the other
     * column holders do.
     */
    public static abstract class Columns implements BaseColumns {

        public static final String STAGE_ID = "stage_id";
        public static final String ANKETA_ID = "anketa_id";
        public static final String SENDED_VALUES = "sended_values";

        public static final String[] COLUMNS = new String[]{_ID, STAGE_ID, ANKETA_ID, SENDED_VALUES };

    }

}
