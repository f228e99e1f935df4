/*
 * Network implementation over one Connection obtained from ConnectionManager. connect() starts the
 * attempt and setConnection stores the connection and attaches the shared MessageListener, which
 * parses each incoming text into a RawResponse and hands it to the registered ResponseListener. A
 * volatile flag records whether the network is connecting or connected: connect() and onOpen set
 * it, and onClose clears it. isClosed and isClosing both read that flag. connectionLock guards the
 * connection field between socket callbacks and callers, while responseListeners is guarded by its
 * own lock.
 */
package ru.raldazo.socketcore;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.raldazo.socketcore.base.models.BaseAnswer;
import ru.raldazo.socketcore.base.requests.Request;
import ru.raldazo.socketcore.core.Connection;
import ru.raldazo.socketcore.core.ConnectionListener;
import ru.raldazo.socketcore.core.ConnectionManager;
import ru.raldazo.socketcore.core.MessageListener;
import ru.raldazo.socketcore.core.exceptions.FileSendException;
import ru.raldazo.socketcore.error.BoxError;
import ru.raldazo.socketcore.error.FileSendError;
import ru.raldazo.socketcore.error.NetworkError;
import ru.raldazo.socketcore.error.ParseError;
import ru.raldazo.socketcore.notification.EventsInformCenter;

public class BasicNetwork implements Network {
    /**
     * Guards only the connection field and the listener swap on it; the state flag is volatile and
     * is not covered by this lock.
     */
    private final Object connectionLock = new Object();
    private final List<ResponseListener> responseListeners = new ArrayList<>();
    private Connection connection;
    private final String connectionUrl;
    private final EventsInformCenter informCenter;
    /**
     * True from connect() until onClose, with no separate closing state in between.
     */
    private volatile boolean isConnectingOrConnected = false;
    /**
     * Shared callback attached to every stored connection: text frames become RawResponse objects
     * for the listeners, and socket errors become BoxError callbacks.
     */
    final MessageListener messageListener = new MessageListener() {
        @Override
        public void onMessage(String message) {
            Log.d(QueueController.TAG, "onMessage " + message);
            RawResponse response = parseResponse(message);
            returnResponse(response);
        }

        @Override
        public void onError(Exception ex) {
            Log.d(QueueController.TAG, "onError " + ex.getMessage());
            returnError(ex);
        }
    };

    protected BasicNetwork(EventsInformCenter informCenter, String connectionUrl) {
        this.informCenter = informCenter;
        this.connectionUrl = connectionUrl;
    }

    @Override
    public synchronized void connect() {
        // Calls made while connecting or connected do nothing, so only one connect attempt is ever
        // outstanding.
        if (!isConnectingOrConnected) {
            isConnectingOrConnected = true;
            Log.d(QueueController.TAG, "Try connect to " + connectionUrl);
            // The opening connection is stored at once, so close() can end it before onOpen.
            setConnection(ConnectionManager.getInstance().connect(connectionUrl, new ConnectionListener() {
                @Override
                public void onOpen(Connection connection) {
                    isConnectingOrConnected = true;
                    Log.d(QueueController.TAG, "Connection onOpened on Thread " + Thread.currentThread().getName());
                    Log.d(QueueController.TAG, "Connection onOpened " + connection);
                    // Replaces the stored reference with the opened connection and attaches
                    // messageListener to it again.
                    setConnection(connection);
                    notifyConnectionOpened();
                }

                @Override
                public void onClose(int code) {
                    // Clearing the flag lets the next connect() start a fresh attempt.
                    isConnectingOrConnected = false;
                    Log.d(QueueController.TAG, "Connection onClosed on Thread " + Thread.currentThread().getName());
                    Log.d(QueueController.TAG, "Connection onClosed, code " + code + " " + connection);
                    notifyConnectionClosed();
                }
            }));
        }
    }

    /**
     * Swaps the field under connectionLock and attaches messageListener; a null argument only
     * clears the reference.
     */
    private void setConnection(final Connection connection) {
        Log.d(QueueController.TAG, "Outside lock try change connection  " + connection);
        synchronized (connectionLock) {
            Log.d(QueueController.TAG, "Inside lock try change connection  " + connection);
            this.connection = connection;

            if (connection != null) {
                connection.setListener(messageListener);
            }
            Log.d(QueueController.TAG, "Connection changed " + connection);
        }
    }

    private void notifyConnectionOpened() {
        // With no informCenter, open and close events are simply not reported.
        if (informCenter != null) {
            informCenter.notifyConnectionOpened();
        }
    }

    private void notifyConnectionClosed() {
        if (informCenter != null) {
            informCenter.notifyConnectionClosed();
        }
    }

    @Override
    public void sendRequest(Request<?> request) throws BoxError {
        try {
            // Before the first connect() this is null; the exception that results is caught below
            // and rethrown as NetworkError.
            final Connection connection = getConnection();
            if (connection.isClosed() || connection.isClosing()) {
                throw new NetworkError();
            }
            request.sendRequest(connection);
        } catch (Throwable e){
            Log.d(QueueController.TAG, "Error occur while sending request " + e);
            if(e instanceof FileSendException){
                throw new FileSendError(e);
            }

            if(e instanceof ParseError){
                throw new ParseError(e);
            }

            throw new NetworkError(e);
        }
    }

    @Override
    public void close() {
        Log.d(QueueController.TAG, "Basic network closing connection outside lock ");
        synchronized (connectionLock) {
            Log.d(QueueController.TAG, "Start Basic network closing connection inside lock ");
            // This tests the flag, so it closes only while connecting or connected. connect() has
            // stored the connection by then, even one that is still opening.
            if (!isClosed()) {
                connection.close();
            }
            Log.d(QueueController.TAG, "End Basic network closing connection inside lock ");
        }
        Log.d(QueueController.TAG, "End Basic network closing connection outside lock ");
    }

    @Override
    public boolean isClosed() {
        return !isConnectingOrConnected;
    }

    @Override
    public boolean isClosing() {
        // Returns the same value as isClosed, because the class tracks no closing state of its
        // own.
        return !isConnectingOrConnected;
    }

    /**
     * Null until the first connect().
     */
    public Connection getConnection() {
        Connection connection = null;
        synchronized (connectionLock) {
            connection = this.connection;
        }

        return connection;
    }

    private RawResponse parseResponse(final String message){
        // Only the envelope fields cmd, number and code are read here; the full message text is
        // kept in RawResponse so that the owning request can parse it later.
        final BaseAnswer answer = GsonParser.parseBaseAnswer(message);
        return new RawResponse(answer.getCmd(), answer.getNumber(), answer.getCode(), message);
    }

    @Override
    public void addMessageListener(ResponseListener listener) {
        synchronized (responseListeners) {
            // Only one listener is kept: a new one replaces the previous
            responseListeners.clear();
            responseListeners.add(listener);
        }
    }

    private void returnResponse(final RawResponse response) {
        synchronized (responseListeners) {
            // Listeners run on whatever thread the connection delivers messages on, and
            // responseListeners stays locked for the whole loop.
            for (ResponseListener listener : responseListeners) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }
    }

    private void returnError(final Exception ex) {
        synchronized (responseListeners) {
            for (ResponseListener listener : responseListeners) {
                if (listener != null) {
                    // Each listener gets its own BoxError, and each one wraps the same exception.
                    listener.onError(new BoxError(ex));
                }
            }
        }
    }

    @Override
    public void removeMessageListener(ResponseListener listener) {
        synchronized (responseListeners) {
            // Removing a listener that is not registered leaves the list unchanged.
            responseListeners.remove(listener);
        }
    }
}
