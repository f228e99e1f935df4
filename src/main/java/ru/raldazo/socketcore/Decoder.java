/*
 * Turns a raw server message into a Response for the matching pending requests, or turns a
 * BoxError into an error Response. Each result is reported through a DecodeListener.
 */
package ru.raldazo.socketcore;

import java.util.List;

import ru.raldazo.socketcore.base.requests.Request;
import ru.raldazo.socketcore.error.BoxError;

public interface Decoder {
    void decodeResponse(List<Request<?>> mPendingRequests, RawResponse rawResponse, DecodeListener listener);

    void decodeError(BoxError error, DecodeListener listener);

    void decodeError(Request<?> request, BoxError errors, DecodeListener listener);
}
