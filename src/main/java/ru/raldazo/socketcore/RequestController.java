/*
 * Contract for a request controller: start and stop, queue requests, and report communication,
 * connection and auth status.
 */
package ru.raldazo.socketcore;

import ru.raldazo.socketcore.base.requests.Request;

public interface RequestController {

    boolean isCommunicating();

    boolean isConnectionOpened();

    void startCommunication();

    void stopCommunication();

    int getConnectionAuthState();

    void addRequest(Request<?> request);

}
