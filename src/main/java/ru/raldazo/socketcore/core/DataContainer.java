/*
 * Bundles a stream to upload with its total size and the offset to start from.
 */
package ru.raldazo.socketcore.core;

import java.io.InputStream;

public class DataContainer {

    final InputStream inputStream;
    final Long size;
    final Long offset;


    /**
     * size and offset must be non-null, since SocketConnection.sendData unboxes both.
     */
    public DataContainer(InputStream inputStream, Long size, Long offset) {
        this.inputStream = inputStream;
        this.size = size;
        this.offset = offset;
    }


    public InputStream getInputStream() {
        return inputStream;
    }

    public Long getSize() {
        return size;
    }

    public Long getOffset() {
        return offset;
    }
}
