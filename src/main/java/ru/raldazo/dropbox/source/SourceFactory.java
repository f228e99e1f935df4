/*
 * Process-wide factory that builds DataSource objects from files or Android URIs, and holds the
 * Context that URI sources need; initialize must run before getInstance is used.
 */
package ru.raldazo.dropbox.source;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class SourceFactory {
    private static SourceFactory instance;
    private Context context;

    private SourceFactory(Context context) {
        this.context = context;
    }

    /**
     * Only the first call creates the instance; later calls are ignored, so the first Context
     * passed is the one kept.
     */
    public static synchronized void initialize(Context context){
        if(instance==null){
            instance = new SourceFactory(context);
        }
    }

    public static synchronized SourceFactory getInstance() {
        // Returns null until initialize has been called.
        return instance;
    }

    public DataSource getDataFromFile(final File file) {
        return new FileSource(file);
    }

    public DataSource getDataFromUri(final Uri uri) {
        return new UriSource(context, uri);
    }
}
