/*
 * Persists chat messages in the chat_message table on top of DAOImpl, storing each date as epoch
 * milliseconds. Besides the generic operations it answers three queries: messages strictly newer
 * than a time, whether an identical message is already stored, and the single newest message.
 */
package by.soldalio.ideal.dao.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import by.soldalio.ideal.dao.ChatMessageDao;
import by.soldalio.ideal.model.dao.ChatMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatMessageDAOImpl extends DAOImpl<ChatMessage> implements ChatMessageDao {

    public static final String TABLE_NAME = "chat_message";

    public ChatMessageDAOImpl(SQLiteDatabase db) {
        super(db);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected ContentValues getContentValues(ChatMessage entity) {
        ContentValues cv = new ContentValues();
        // _ID is not written, so the database assigns the row id on insert and DAOImpl.create
        // copies it back into the entity.
        cv.put(Columns.MESSAGE, entity.getMessage());
        // getDate() must be non-null; Date.getTime gives milliseconds since the epoch, which
        // createEntity turns back into a Date.
        cv.put(Columns.MESSAGE_DATE, entity.getDate().getTime());
        cv.put(Columns.AUTHOR, entity.getAuthor());
        return cv;
    }

    @Override
    protected String[] getColumns() {
        return Columns.COLUMNS;
    }

    @Override
    protected ChatMessage createEntity(Cursor cursor) {
        ChatMessage entity = new ChatMessage();
        entity.setId(cursor.getInt(cursor.getColumnIndex(Columns._ID)));
        entity.setAuthor(cursor.getString(cursor.getColumnIndex(Columns.AUTHOR)));
        entity.setMessage(cursor.getString(cursor.getColumnIndex(Columns.MESSAGE)));
        entity.setDate(new Date(cursor.getLong(cursor.getColumnIndex(Columns.MESSAGE_DATE))));
        return entity;
    }

    @Override
    public List<ChatMessage> readByStartCreationTime(long time) {

        // The comparison is strict: with time 1000, a message dated 1000 is left out and one dated
        // 1001 is returned. The query fixes no order for the rows.
        Cursor cursor = db.query(getTableName(), getColumns(),
                Columns.MESSAGE_DATE + " > ?", new String[]{Long.toString(time)}, null, null, null);
        List<ChatMessage> entitys = new ArrayList<ChatMessage>(cursor.getCount());
        while (cursor.moveToNext()) {
            entitys.add(createEntity(cursor));
        }
        cursor.close();
        return entitys;
    }

    @Override
    public boolean isContains(ChatMessage entity) {
        // A message counts as present only when date, author and text all match exactly; the
        // stored id plays no part, so a copy with a different id still counts as present.
        Cursor cursor = db.query(getTableName(), getColumns(),
                Columns.MESSAGE_DATE + " = ? AND " + Columns.AUTHOR + " = ? AND " + Columns.MESSAGE + " = ?",
                new String[]{Long.toString(entity.getDate().getTime()), entity.getAuthor(), entity.getMessage()}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        // Any number of matches, one or many, gives true.
        return count != 0;
    }

    @Override
    public ChatMessage getLastMessage() {
        // Sorted newest first with a limit of one; when several rows share the newest date, which
        // one is returned is not fixed, and an empty table gives null.
        Cursor cursor = db.query(getTableName(), getColumns(), null, null, null, null, Columns.MESSAGE_DATE + " desc ", "1");
        ChatMessage entity = null;
        while (cursor.moveToNext()) {
            entity = createEntity(cursor);
        }
        cursor.close();
        return entity;
    }

    public static abstract class Columns extends DAOImpl.Columns {

        public static final String MESSAGE = "message";
        public static final String MESSAGE_DATE = "message_date";
        public static final String AUTHOR = "author";
        public static final String COLUMNS[] = new String[]{_ID, MESSAGE, MESSAGE_DATE, AUTHOR};
    }
}
