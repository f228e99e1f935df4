/*
 * Opens the local SQLite database "ideal" at schema version 2. On first creation it builds the
 * schema from an SQL script in the app assets. On an upgrade from version 1 it adds one column to
 * the employee table. Each schema step runs in a transaction that endTransaction rolls back unless
 * it was marked successful first.
 */
package by.soldalio.ideal.dao.sql.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.Scanner;

public class DataBaseHelper extends SQLiteOpenHelper {

    private Context context;
    public static final String DATABASE_NAME = "ideal";
    public static final int DATABASE_VERSION = 2;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.beginTransaction();
        try {
            makeScript(db, "sql/init_table.sql");
            db.setTransactionSuccessful();
        } catch (IOException e) {
            // The IOException is only printed, so the transaction ends unmarked and any statements
            // already run are rolled back.
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * The empty body replaces SQLiteOpenHelper's default, which throws on a downgrade, so an older
     * schema is left as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Reads an SQL script from the assets and executes its ";"-separated statements.
     */
    private void makeScript(SQLiteDatabase db, String filename) throws IOException {
        Scanner sc = new Scanner(context.getAssets().open(filename));
        StringBuilder query = new StringBuilder();
        while (sc.hasNextLine()) {
            // Lines are appended with no separator, so the whole script becomes one string before
            // it is cut at each ';'.
            query.append(sc.nextLine());
        }
        sc.close();

        for (String queryPart : query.toString().split(";")) {
            db.execSQL(queryPart);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the exact 1 to 2 step is handled; any other version pair leaves the schema
        // unchanged.
        if (oldVersion == 1 && newVersion == 2) {
            db.beginTransaction();
            try {
                //noinspection SpellCheckingInspection
                db.execSQL("alter table employee add column has_json integer");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }


}
