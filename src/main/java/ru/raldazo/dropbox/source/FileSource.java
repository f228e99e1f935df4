/*
 * Adapts a java.io.File to DataSource, reading size, name and modification time from the file
 * again on every call.
 */
package ru.raldazo.dropbox.source;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileSource implements DataSource {
    final File sourceFile;

    public FileSource(final File sourceFile) {
        this.sourceFile = sourceFile;
    }

    @Override
    public long getSize() {
        return sourceFile.length();
    }

    @Override
    public String getName() {
        return sourceFile.getName();
    }

    @Override
    public InputStream getInputStream() throws FileNotFoundException {
        // Opens a new stream on every call, and the caller must close it; a missing file throws
        // FileNotFoundException.
        return new FileInputStream(sourceFile);
    }

    @Override
    public long getLastModified() {
        return sourceFile.lastModified();
    }
}
