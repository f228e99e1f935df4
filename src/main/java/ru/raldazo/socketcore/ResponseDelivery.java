/*
 * Hands a request's Response, success or error, back to the client side.
 */
package ru.raldazo.socketcore;

import ru.raldazo.socketcore.base.requests.Request;

/**
 * Доставщик ответов клиенту
 */
public interface ResponseDelivery {

    void postResponse(final Request<?> request, final Response<?> response);
}
