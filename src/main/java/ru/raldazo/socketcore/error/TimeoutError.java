/*
 * A BoxError with a fixed message, for a request whose wait time ran out.
 */
package ru.raldazo.socketcore.error;

public class TimeoutError extends BoxError {
    public TimeoutError() {
        super("Request wait timeout!!!");
    }
}
