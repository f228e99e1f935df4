/*
 * Abstracts a readable item by size, name, last-modified time and a freshly opened input stream.
 */
package ru.raldazo.dropbox.source;

import java.io.FileNotFoundException;
import java.io.InputStream;

public interface DataSource {
    long getSize();

    String getName();

    InputStream getInputStream() throws FileNotFoundException;

    long getLastModified();
}
