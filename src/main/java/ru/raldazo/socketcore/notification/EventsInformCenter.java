package ru.raldazo.socketcore.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventsInformCenter {

    /**
     * A copy-on-write list lets listeners be added or removed while a notification is iterating
     * it. Null entries are accepted here and skipped on delivery.
     */
    private final List<ConnectionStatusListener> connectionListeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so listeners run on the main thread after notify returns, in the
     * order the events were posted.
     */
    private final Handler postman = new Handler(Looper.getMainLooper());

    public EventsInformCenter() {
    }

    /**
     * Add listener to informer collection
     * @param connectionStatusListener listener that will listen for socket events
     */
    public void addConnectionStatusListener(ConnectionStatusListener connectionStatusListener) {
        connectionListeners.add(connectionStatusListener);
    }

    /**
     * Remove listener from informer collection
     * @param connectionStatusListener listener that will no longer listen for socket events
     */
    public void removeConnectionStatusListener(ConnectionStatusListener connectionStatusListener) {
        connectionListeners.remove(connectionStatusListener);
    }

    /**
     * Using when Controller detects that connection to server is established
     */
    public void notifyConnectionOpened() {
        notifyConnectionStatusChanged(ConnectionStatus.OPENED);
    }

    /**
     * Using when Controller detects that connection to server is lost
     */
    public void notifyConnectionClosed() {
        notifyConnectionStatusChanged(ConnectionStatus.CLOSED);
    }

    private void notifyConnectionStatusChanged(ConnectionStatus connectionStatus) {
        // Passes the live list, so a listener added before the posted task runs still receives
        // this event.
        informAboutEvent(new ConnectionStatusInformer(connectionListeners, connectionStatus));
    }

    private void informAboutEvent(Informer informer) {
        postman.post(informer);
    }
}
