/*
 * Reads a content Uri as a DataSource. Size, display name and last modified time each run their
 * own single-column query on the content resolver, and the data comes from a stream that the
 * resolver opens.
 */
package ru.raldazo.dropbox.source;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * DataSource over a content Uri; size, name and time come from the provider's columns.
 */
public class UriSource implements DataSource {
    private final Context context;
    private final Uri uri;

    public UriSource(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public long getSize() {
        String size = query(OpenableColumns.SIZE);
        // A missing row, cursor or value gives 0; a value that is not a number makes parseLong
        // throw.
        return size != null ? Long.parseLong(size) : 0;
    }

    @Override
    public String getName() {
        String name = query(OpenableColumns.DISPLAY_NAME);
        // Falls back to the Uri's last path segment when the provider gives no name.
        return name != null ? name : uri.getLastPathSegment();
    }

    @Override
    public InputStream getInputStream() throws FileNotFoundException {
        // Opens a new stream on each call; the caller owns it and must close it.
        return context.getContentResolver().openInputStream(uri);
    }

    @Override
    public long getLastModified() {
        String time = query(DocumentsContract.Document.COLUMN_LAST_MODIFIED);
        return time != null ? Long.parseLong(time) : 0;
    }

    private String query(String column) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row's single column is read, and the cursor is closed even if reading
            // throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
