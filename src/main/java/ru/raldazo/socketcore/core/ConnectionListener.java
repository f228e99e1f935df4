/*
 * Told when a connection opens, and when it closes with a status code.
 */
package ru.raldazo.socketcore.core;

public interface ConnectionListener {

    void onOpen(Connection connection);

    void onClose(int code);

}
