/*
 * Callback pair for a connection opening and for its closing with a code.
 */
package ru.raldazo.socketcore;

public interface ConnectCallback {
    void onOpen();

    void onClose(int code);
}
