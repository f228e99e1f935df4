/*
 * Connection lifecycle: start connecting, close, and query closed or closing state.
 */
package ru.raldazo.socketcore.core;

public interface Closeable {

    void connect();

    void close();

    boolean isClosed();

    boolean isClosing();
}
