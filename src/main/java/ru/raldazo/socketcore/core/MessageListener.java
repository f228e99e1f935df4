/*
 * Receives each incoming text message and each socket error.
 */
package ru.raldazo.socketcore.core;

public interface MessageListener {

    void onMessage(String message);

    void onError(Exception exception);

}
