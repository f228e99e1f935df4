/*
 * A BoxError for a failed file send, with either a fixed message or a cause.
 */
package ru.raldazo.socketcore.error;

public class FileSendError extends BoxError {

    public FileSendError() {
        super("Error while sending file");
    }

    public FileSendError(Throwable throwable) {
        super(throwable);
    }
}
