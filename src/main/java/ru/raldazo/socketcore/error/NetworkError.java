/*
 * A BoxError for network problems; the no-argument form passes a fixed not-connected message to
 * the message constructor.
 */
package ru.raldazo.socketcore.error;

public class NetworkError extends BoxError {

    public NetworkError() {
        this("Not connected!!!");
    }

    public NetworkError(String detailMessage) {
        super(detailMessage);
    }

    public NetworkError(Throwable throwable) {
        super(throwable);
    }
}
