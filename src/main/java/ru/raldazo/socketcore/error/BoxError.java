package ru.raldazo.socketcore.error;

import ru.raldazo.socketcore.RawResponse;

/**
 * Base of the messaging errors. rawResponse is null unless a constructor taking a RawResponse was
 * used, so check it before reading it.
 */
public class BoxError extends Exception{

    public final RawResponse rawResponse;

    /**
     * Constructs a new {@code BoxError} that includes the current stack trace.
     */
    public BoxError() {
        rawResponse = null;
    }

    /**
     * Keeps the response but sets no detail message, so getMessage() returns null.
     */
    public BoxError(RawResponse rawResponse) {
        this.rawResponse = rawResponse;
    }

    /**
     * Constructs a new {@code BoxError} with the current stack trace and the
     * specified detail message.
     *
     * @param detailMessage
     *            the detail message for this exception.
     */
    public BoxError(String detailMessage) {
        super(detailMessage);
        rawResponse = null;
    }

    public BoxError(String detailMessage, RawResponse rawResponse) {
        super(detailMessage);
        this.rawResponse = rawResponse;
    }

    /**
     * Constructs a new {@code BoxError} with the current stack trace, the
     * specified detail message and the specified cause.
     *
     * @param detailMessage
     *            the detail message for this exception.
     * @param throwable
     *            the cause of this exception.
     */
    public BoxError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        rawResponse = null;
    }

    /**
     * Constructs a new {@code BoxError} with the current stack trace and the
     * specified cause.
     *
     * @param throwable
     *            the cause of this exception.
     */
    public BoxError(Throwable throwable) {
        super(throwable);
        rawResponse = null;
    }
}
