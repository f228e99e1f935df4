/*
 * A BoxError that wraps the cause of a parse failure under a fixed message.
 */
package ru.raldazo.socketcore.error;

public class ParseError extends BoxError {
    public ParseError(Throwable throwable) {
        super("Error while parsing data", throwable);
    }
}
