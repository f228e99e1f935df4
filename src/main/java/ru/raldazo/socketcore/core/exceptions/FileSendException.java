/*
 * Checked exception for a failed file send, built from either a message or a cause.
 */
package ru.raldazo.socketcore.core.exceptions;

public class FileSendException extends Exception {

    public FileSendException(String detailMessage) {
        super(detailMessage);
    }

    public FileSendException(Throwable throwable) {
        super(throwable);
    }
}
