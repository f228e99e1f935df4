/*
 * Persists requests in the request table on top of DAOImpl, flattening the goods of each request
 * into one JSON array column and rebuilding them on read. A server_id of 0 marks a request that
 * has no server id yet. The author queries split on that value: all of an author's requests, only
 * those with a server id, or only those without one. Entities read back carry User and Good stubs
 * that hold just their ids.
 */
package by.soldalio.ideal.dao.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import by.soldalio.ideal.dao.RequestDAO;
import by.soldalio.ideal.model.dao.Good;
import by.soldalio.ideal.model.dao.GoodRequest;
import by.soldalio.ideal.model.dao.Request;
import by.soldalio.ideal.model.dao.User;
import by.soldalio.ideal.util.JSONUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestDAOImpl extends DAOImpl<Request> implements RequestDAO {

    public static final String TABLE_NAME = "request";

    public RequestDAOImpl(SQLiteDatabase db) {
        super(db);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected ContentValues getContentValues(Request entity) {
        ContentValues cv = new ContentValues();
        // _ID is not written, so the database assigns it on insert; getUser(), getState() and
        // getRequestDate() must all be non-null.
        cv.put(Columns.AUTHOR, entity.getAuthor());
        cv.put(Columns.SERVER_ID, entity.getServerId());
        // Only the user's id is kept, in the point_id column.
        cv.put(Columns.POINT_ID, entity.getUser().getId());
        // Stored by enum name and read back with Request.SentState.valueOf, so the constant names
        // must stay stable.
        cv.put(Columns.SEND_STATUS, entity.getState().name());
        cv.put(Columns.REQUEST_DATE, entity.getRequestDate().getTime());
        cv.put(Columns.COMMENT, entity.getComment());
        // Example: good 5 with count 2 and good 7 with count 1 are stored as
        // [{"id":5,"count":2},{"id":7,"count":1}].
        JSONArray arr = new JSONArray();
        for (GoodRequest goodRequest : entity.getGoodRequest()) {
            JSONObject obj = new JSONObject();
            try {
                obj.put(Columns.REQUEST_GOOD_ID, goodRequest.getGood().getId());
                obj.put(Columns.REQUEST_GOOD_COUNT, goodRequest.getCount());
            } catch (JSONException e) {
                // A good whose entry cannot be built is dropped, and the rest of the save goes on.
                continue;
            }
            arr.put(obj);
        }
        cv.put(Columns.GOODS, arr.toString());
        return cv;
    }

    @Override
    protected String[] getColumns() {
        return Columns.COLUMNS;
    }

    @Override
    protected Request createEntity(Cursor cursor) {
        Request entity = new Request();
        entity.setId(cursor.getLong(cursor.getColumnIndex(Columns._ID)));
        entity.setAuthor(cursor.getString(cursor.getColumnIndex(Columns.AUTHOR)));
        entity.setServerId(cursor.getLong(cursor.getColumnIndex(Columns.SERVER_ID)));
        User user = new User();
        user.setId(cursor.getLong(cursor.getColumnIndex(Columns.POINT_ID)));
        entity.setUser(user);
        // A status text that matches no SentState constant makes valueOf throw
        // IllegalArgumentException.
        entity.setState(Request.SentState.valueOf(cursor.getString(cursor.getColumnIndex(Columns.SEND_STATUS))));
        entity.setRequestDate(new Date(cursor.getLong(cursor.getColumnIndex(Columns.REQUEST_DATE))));
        entity.setComment(cursor.getString(cursor.getColumnIndex(Columns.COMMENT)));
        JSONArray arr = JSONUtil.toArray(cursor.getString(cursor.getColumnIndex(Columns.GOODS)));
        List<GoodRequest> goods = new ArrayList<GoodRequest>(arr.length());
        // Entries that are not JSON objects, or that lack the id or count key, are skipped, so a
        // damaged entry loses only that good.
        for (int i = 0; i < arr.length(); i++) {
            try {
                JSONObject obj = arr.getJSONObject(i);
                GoodRequest goodRequest = new GoodRequest();
                goodRequest.setCount(obj.getInt(Columns.REQUEST_GOOD_COUNT));
                // Good stub holding only its id; its other fields stay at their defaults.
                Good good = new Good();
                good.setId(obj.getLong(Columns.REQUEST_GOOD_ID));
                goodRequest.setGood(good);
                goods.add(goodRequest);
            } catch (JSONException e) {
            }
        }
        entity.setGoodRequest(goods);
        return entity;
    }

    @Override
    public Request readByServerId(long serverId) {
        // The extra server_id <> 0 test means asking for 0 always returns null, so requests
        // without a server id never match here; if several rows match, the last one read wins.
        Cursor cursor = db.query(getTableName(), getColumns(),
                Columns.SERVER_ID + " = ? AND " + Columns.SERVER_ID + " <> 0", new String[]{String.valueOf(serverId)}, null, null, null);
        Request entity = null;
        while (cursor.moveToNext()) {
            entity = createEntity(cursor);
        }
        cursor.close();
        return entity;
    }

    @Override
    public List<Request> readAllByUser(String author) {
        // Returns every request by this author whatever its server id; an author with no requests
        // gives an empty list.
        Cursor cursor = db.query(getTableName(), getColumns(),
                Columns.AUTHOR + " = ?", new String[]{author}, null, null, null);
        List<Request> entity = new ArrayList<Request>(cursor.getCount());
        while (cursor.moveToNext()) {
            entity.add(createEntity(cursor));
        }
        cursor.close();
        return entity;
    }

    @Override
    public List<Request> readAllServerByUser(String author) {
        // Keeps only requests that already have a non-zero server id.
        Cursor cursor = db.query(getTableName(), getColumns(),
                Columns.AUTHOR + " = ? AND " + Columns.SERVER_ID + " <> 0", new String[]{author}, null, null, null);
        List<Request> entity = new ArrayList<Request>(cursor.getCount());
        while (cursor.moveToNext()) {
            entity.add(createEntity(cursor));
        }
        cursor.close();
        return entity;
    }

    @Override
    public List<Request> readAllLocalByUser(String author) {
        // Keeps only requests whose server_id is 0; for rows with a non-null server_id, this
        // method and readAllServerByUser together return the same rows as readAllByUser.
        Cursor cursor = db.query(getTableName(), getColumns(),
                Columns.AUTHOR + " = ? AND " + Columns.SERVER_ID + " = 0", new String[]{author}, null, null, null);
        List<Request> entity = new ArrayList<Request>(cursor.getCount());
        while (cursor.moveToNext()) {
            entity.add(createEntity(cursor));
        }
        cursor.close();
        return entity;
    }

    /**
     * Implements BaseColumns directly instead of extending DAOImpl.Columns, and still gets _ID
     * from it.
     */
    public static abstract class Columns implements BaseColumns {

        public static final String AUTHOR = "author";
        public static final String SERVER_ID = "server_id";
        public static final String POINT_ID = "point_id";
        public static final String SEND_STATUS = "send_status";
        public static final String GOODS = "goods";
        public static final String REQUEST_DATE = "request_date";
        public static final String COMMENT = "comment";

        // keys inside the JSON stored in the goods column
        public static final String REQUEST_GOOD_ID = "id";
        public static final String REQUEST_GOOD_COUNT = "count";

        /**
         * Column list used by every query here; createEntity finds columns by name, so their order
         * is free.
         */
        public static final String COLUMNS[] = new String[]{
            _ID, AUTHOR, SERVER_ID, POINT_ID, SEND_STATUS, GOODS, REQUEST_DATE, COMMENT};
    }
}
