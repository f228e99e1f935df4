/*
 * A Runnable that passes one fixed status to every listener in the list it was given. The list is
 * stored as passed in rather than copied, so the loop in run sees the list's contents at the time
 * it runs.
 */
package ru.raldazo.socketcore.notification;

import java.util.List;

public class ConnectionStatusInformer implements Informer {

    private final List<ConnectionStatusListener> statusListeners;
    private final ConnectionStatus status;

    public ConnectionStatusInformer(List<ConnectionStatusListener> listeners, ConnectionStatus status) {
        this.statusListeners = listeners;
        this.status = status;
    }

    @Override
    public void run() {
        for (ConnectionStatusListener listener : statusListeners) {
            // Null entries are skipped instead of breaking the loop.
            if (listener != null) {
                listener.onConnectionStatusChanged(status);
            }
        }
    }
}
