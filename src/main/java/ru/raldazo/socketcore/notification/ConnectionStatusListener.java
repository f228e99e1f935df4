/*
 * Receives each ConnectionStatus that ConnectionStatusInformer delivers.
 */
package ru.raldazo.socketcore.notification;

public interface ConnectionStatusListener {

    void onConnectionStatusChanged(ConnectionStatus status);
}
