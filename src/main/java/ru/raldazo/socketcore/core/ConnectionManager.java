/*
 * Process-wide factory for WebSocket connections: init stores the first context once, getInstance
 * then returns that single instance, and connect builds a secure or plain SocketConnection for a
 * URL and starts it.
 */
package ru.raldazo.socketcore.core;

import android.content.Context;

import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.drafts.Draft_17;

public class ConnectionManager {

    private static ConnectionManager instance;
    private static Context context;


    private ConnectionManager(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the existing instance and ignore their context.
     */
    public synchronized static ConnectionManager init(Context context) {
        if (instance == null) {
            instance = new ConnectionManager(context);
        }
        return instance;
    }


    /**
     * Throws IllegalStateException until init has run.
     */
    public synchronized static ConnectionManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Library must be initialized first!!!");
        }
        return instance;
    }


    /**
     * Each call builds and opens a new connection. It is not kept here; it is returned while it is
     * still opening, and passed again to onOpen.
     */
    public synchronized ConnectionControl connect(String url, ConnectionListener connectionListener) {
        ConnectionControl connection;

        // For a secure URL the socket factory comes from the bundled keystore; if loading fails it
        // is null and the connection gets no custom socket.
        if (Utils.isConnectionSecure(url)) {
            SSLSocketFactory sslSocketFactory = Utils.getDefaultCertificates(context);
            connection = new SocketConnection(url, new Draft_17(), sslSocketFactory);
        } else
            connection = new SocketConnection(url, new Draft_17());

        connection.connect(connectionListener);
        return connection;
    }

}
