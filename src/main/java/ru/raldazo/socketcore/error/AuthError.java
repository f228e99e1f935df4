/*
 * A BoxError for authentication failures that keeps the RawResponse it is given, with or without a
 * detail message.
 */
package ru.raldazo.socketcore.error;

import ru.raldazo.socketcore.RawResponse;

public class AuthError extends BoxError {
    public AuthError(RawResponse rawResponse) {
        super(rawResponse);
    }

    public AuthError(String detailMessage, RawResponse rawResponse) {
        super(detailMessage, rawResponse);
    }
}
