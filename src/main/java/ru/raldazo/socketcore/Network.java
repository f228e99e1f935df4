/*
 * Contract for a closeable transport that sends requests, which may throw BoxError, and reports
 * incoming responses to registered listeners.
 */
package ru.raldazo.socketcore;

import ru.raldazo.socketcore.base.requests.Request;
import ru.raldazo.socketcore.core.Closeable;
import ru.raldazo.socketcore.error.BoxError;

public interface Network extends Closeable {

    public void addMessageListener(ResponseListener listener);

    public void removeMessageListener(ResponseListener listener);

    public void sendRequest(Request<?> request) throws BoxError;
}
