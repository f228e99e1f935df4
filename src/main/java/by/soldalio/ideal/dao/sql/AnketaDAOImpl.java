/*
 * Stores Anketa entities in the anketa table, supplying DAOImpl with the table name, the column
 * list and the mapping between entities and rows. Each row records the answer type by enum name.
 * Reading a row back picks the JsonAnketa subclass for the JSON type. The owning stage is kept
 * only as its id, so entities read here carry a Stage stub that holds nothing but that id.
 */
package by.soldalio.ideal.dao.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import by.soldalio.ideal.dao.AnketaDAO;
import by.soldalio.ideal.model.dao.Anketa;
import by.soldalio.ideal.model.dao.Anketa.AnswerType;
import by.soldalio.ideal.model.dao.JsonAnketa;
import by.soldalio.ideal.model.dao.Stage;

import java.util.ArrayList;
import java.util.List;

public class AnketaDAOImpl extends DAOImpl<Anketa> implements AnketaDAO {

    public static final String TABLE_NAME = "anketa";

    public AnketaDAOImpl(SQLiteDatabase db) {
        super(db);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected ContentValues getContentValues(Anketa entity) {
        ContentValues cv = new ContentValues();
        // The entity's own id is written to _ID, so an insert through create keeps that id instead
        // of leaving the column empty.
        cv.put(Columns._ID, entity.getId());
        cv.put(Columns.NAME, entity.getName());
        // Stored as the enum constant name; createEntity maps it back with valueOf, so renaming a
        // constant would make valueOf throw for rows written before the rename.
        cv.put(Columns.TYPE, entity.getAnswerType().name());
        cv.put(Columns.VALUE, entity.getValue());
        // getStage() must be non-null; only its id is persisted.
        cv.put(Columns.STAGE_ID, entity.getStage().getId());
        cv.put(Columns.SENDED_VALUES, entity.getSendedValues());
        return cv;
    }

    @Override
    protected String[] getColumns() {
        return Columns.COLUMNS;
    }

    @Override
    protected Anketa createEntity(Cursor cursor) {
        // The type is read first because it decides which class to instantiate; a stored name that
        // matches no constant makes valueOf throw IllegalArgumentException.
        Anketa.AnswerType answerType = AnswerType.valueOf(cursor.getString(cursor
                .getColumnIndex(Columns.TYPE)));
        Anketa anketa;
        if (answerType == AnswerType.JSON) {
            anketa = new JsonAnketa();
        } else {
            anketa = new Anketa();
        }
        anketa.setId(cursor.getLong(cursor.getColumnIndex(Columns._ID)));
        anketa.setName(cursor.getString(cursor.getColumnIndex(Columns.NAME)));
        anketa.setAnswerType(answerType);
        anketa.setValue(cursor.getString(cursor.getColumnIndex(Columns.VALUE)));
        anketa.setSendedValues(cursor.getString(cursor.getColumnIndex(Columns.SENDED_VALUES)));
        // Stage stub carrying only the stored id; every other stage field stays at its default.
        Stage stage = new Stage();
        stage.setId(cursor.getLong(cursor.getColumnIndex(Columns.STAGE_ID)));
        anketa.setStage(stage);
        return anketa;
    }

    @Override
    public List<Anketa> readByStage(long stageId) {
        Cursor cursor = db.query(getTableName(), getColumns(), Columns.STAGE_ID + " = ? ",
                new String[]{Long.toString(stageId)}, null, null, null);
        // Presized to the row count; a stage with no rows gives an empty list.
        List<Anketa> entity = new ArrayList<Anketa>(cursor.getCount());
        while (cursor.moveToNext()) {
            entity.add(createEntity(cursor));
        }
        cursor.close();
        return entity;
    }

    @Override
    public void removeByStage(long stageId) {
        // Deletes every row for the stage in one statement; a stage with no rows leaves the table
        // unchanged without error.
        db.delete(getTableName(), Columns.STAGE_ID + " = ?",
                new String[]{String.valueOf(stageId)});
    }

    public static abstract class Columns extends DAOImpl.Columns {

        public static final String NAME = "name";
        public static final String TYPE = "anketa_type";
        public static final String VALUE = "anketa_value";
        public static final String STAGE_ID = "stage_id";
        public static final String SENDED_VALUES = "sended_values";
        /**
         * Reads look columns up by name, so the order in this array does not matter, but any
         * column left out here cannot be read by createEntity.
         */
        public static final String COLUMNS[] = new String[]{_ID, NAME, TYPE, VALUE, STAGE_ID, SENDED_VALUES};
    }
}
