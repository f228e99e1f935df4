/*
 * Opens a SQLite-backed transaction for a context; each call builds its own DataBaseHelper and
 * wraps it in a new TransactionSQL, so this factory reuses nothing between calls.
 */
package by.soldalio.ideal.dao;

import android.content.Context;

import by.soldalio.ideal.dao.sql.db.DataBaseHelper;
import by.soldalio.ideal.dao.sql.db.TransactionSQL;

public class TransactionFactory {

    public static Transaction createTransaction(Context context) {
        DataBaseHelper db = new DataBaseHelper(context);
        return new TransactionSQL(db);
    }
}
