/*
 * Connection whose connect first registers a listener for open and close events.
 */
package ru.raldazo.socketcore.core;

public interface ConnectionControl extends Connection {
    void connect(ConnectionListener connectionListener);
}
