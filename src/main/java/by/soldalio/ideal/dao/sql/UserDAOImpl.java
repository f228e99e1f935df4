/*
 * Persists User records in the employee table, which holds organizations and their contacts as one
 * hierarchy linked through parent_id. getContentValues and createEntity are the DAOImpl hooks that
 * convert between User objects and rows. Among the converted fields is an optional location kept
 * in separate lat and lng columns. readOrganizations returns the top-level rows with parent_id 0,
 * and readContaktsOrganization returns the children of one parent.
 */
package by.soldalio.ideal.dao.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import by.soldalio.ideal.dao.UserDAO;
import by.soldalio.ideal.model.Location;
import by.soldalio.ideal.model.dao.User;

import java.util.ArrayList;
import java.util.List;

public class UserDAOImpl extends DAOImpl<User> implements UserDAO {

    public static final String TABLE_NAME = "employee";


    public UserDAOImpl(SQLiteDatabase db) {
        super(db);
    }


    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * The _ID is written from the entity, and hasJson is stored as 1 or 0.
     */
    @Override
    protected ContentValues getContentValues(User entity) {
        ContentValues cv = new ContentValues();
        cv.put(Columns._ID, entity.getId());
        cv.put(Columns.PARENT_ID, entity.getParentId());
        cv.put(Columns.ORG_NAME, entity.getOrgName());
        cv.put(Columns.ADDRESS, entity.getAddress());
        cv.put(Columns.HAS_JSON, entity.hasJson() ? 1 : 0);
        cv.put(Columns.WORK_TIME, entity.getWorkTime());
        // Coordinates are written only when a location is present; otherwise the LAT and LNG keys
        // are absent from the values rather than set to null.
        if (entity.getLocation() != null) {
            cv.put(Columns.LAT, entity.getLocation().getLat());
            cv.put(Columns.LNG, entity.getLocation().getLon());
        }
        cv.put(Columns.COMMENT, entity.getComment());
        cv.put(Columns.PHONE, entity.getPhone());
        cv.put(Columns.FULL_NAME, entity.getFullName());
        cv.put(Columns.PRICE_LEVEL, entity.getPriceLevel());
        return cv;

    }

    @Override
    protected String[] getColumns() {
        return Columns.COLUMNS;
    }

    @Override
    protected User createEntity(Cursor cursor) {
        User entity = new User();
        entity.setId(cursor.getLong(cursor.getColumnIndex(Columns._ID)));
        entity.setParentId(cursor.getLong(cursor.getColumnIndex(Columns.PARENT_ID)));
        entity.setOrgName(cursor.getString(cursor.getColumnIndex(Columns.ORG_NAME)));
        entity.setAddress(cursor.getString(cursor.getColumnIndex(Columns.ADDRESS)));
        entity.setWorkTime(cursor.getString(cursor.getColumnIndex(Columns.WORK_TIME)));
        // Only a stored 1 reads back as true, matching the 1 or 0 written by getContentValues.
        entity.setHasJson(cursor.getInt(cursor.getColumnIndex(Columns.HAS_JSON)) == 1);
        // A Location is built only when both coordinates are non-null, so a row with only one of
        // them leaves the entity's location unset; the isNull checks keep missing coordinates from
        // being read as numbers.
        if (!cursor.isNull(cursor.getColumnIndex(Columns.LAT)) && !cursor.isNull(cursor.getColumnIndex(Columns.LNG))) {
            Location location = new Location();
            location.setLat(cursor.getDouble(cursor.getColumnIndex(Columns.LAT)));
            location.setLon(cursor.getDouble(cursor.getColumnIndex(Columns.LNG)));
            entity.setLocation(location);
        }
        entity.setComment(cursor.getString(cursor.getColumnIndex(Columns.COMMENT)));
        entity.setPhone(cursor.getString(cursor.getColumnIndex(Columns.PHONE)));
        entity.setFullName(cursor.getString(cursor.getColumnIndex(Columns.FULL_NAME)));
        entity.setPriceLevel(cursor.getInt(cursor.getColumnIndex(Columns.PRICE_LEVEL)));
        return entity;
    }

    @Override
    public List<User> readOrganizations() {
        // parent_id 0 marks a top-level organization; the value sits in the SQL text, so no
        // selection arguments are passed.
        Cursor cursor = db.query(getTableName(), getColumns(), Columns.PARENT_ID + " = 0", null, null, null, null);
        List<User> entity = new ArrayList<User>(cursor.getCount());
        while (cursor.moveToNext()) {
            entity.add(createEntity(cursor));
        }
        cursor.close();
        return entity;
    }

    @Override
    public List<User> readContaktsOrganization(long parentId) {
        // Returns the rows whose parent_id equals the given id, in no set order since no ORDER BY
        // is given; an id with no children gives an empty list.
        Cursor cursor = db.query(getTableName(), getColumns(), Columns.PARENT_ID + " = ?", new String[]{Long.toString(parentId)}, null, null, null);
        List<User> entity = new ArrayList<User>(cursor.getCount());
        while (cursor.moveToNext()) {
            entity.add(createEntity(cursor));
        }
        cursor.close();
        return entity;
    }


    public static abstract class Columns extends DAOImpl.Columns {

        public static final String ORG_NAME = "orgname";
        public static final String ADDRESS = "address";
        public static final String WORK_TIME = "work_time";
        public static final String LAT = "lat";
        public static final String LNG = "lng";
        public static final String COMMENT = "comment";
        public static final String PHONE = "phone";
        public static final String FULL_NAME = "full_name";
        public static final String PRICE_LEVEL = "price_level";
        public static final String PARENT_ID = "parent_id";
        public static final String HAS_JSON = "has_json";

        /**
         * POINT_COUNT is an alias name kept outside COLUMNS, so createEntity never reads it.
         */
        public static final String POINT_COUNT = "point_count";

        public static final String[] COLUMNS = new String[]{_ID, ORG_NAME, ADDRESS, WORK_TIME, LAT, LNG, COMMENT, PHONE, FULL_NAME, PRICE_LEVEL, PARENT_ID, HAS_JSON};

    }

}
