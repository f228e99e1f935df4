/*
 * Receives decoded responses paired with their request, or error responses with or without a
 * request.
 */
package ru.raldazo.socketcore;

import ru.raldazo.socketcore.base.requests.Request;

public interface DecodeListener {
    void onDecode(Request<?> request, Response<?> response);

    void onError(Response<?> response);

    void onError(Request<?> request, Response<?> response);
}
