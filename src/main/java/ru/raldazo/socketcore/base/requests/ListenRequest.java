/*
 * Request that hands its parsed result or error to one Listener, logging each hand-off with the
 * request id.
 */
package ru.raldazo.socketcore.base.requests;

import android.util.Log;

import ru.raldazo.socketcore.QueueController;
import ru.raldazo.socketcore.base.models.BaseModel;
import ru.raldazo.socketcore.error.BoxError;

/**
 * Реализация для запросов, которые вызывают обработчики для возврата ошибки или ответа.
 */

public abstract class ListenRequest<T> extends Request<T> {

    private Listener<T> listener;

    /**
     * A null body makes the request EXTENDED, matched to replies by cmd only.
     */
    public <E extends BaseModel> ListenRequest(E stringBody, Listener<T> listener) {
        super(stringBody);
        this.listener = listener;
    }

    @Override
    public void deliverResponse(T response) {
        // With a null listener the result is dropped without logging; deliverError does the same.
        if (listener != null) {
            Log.d(QueueController.TAG, "Return response to " + this.getRequestId());
            listener.onResponse(response);
        }
    }

    @Override
    public void deliverError(BoxError error) {
        if (listener != null) {
            Log.d(QueueController.TAG, "Return error to " + this.getRequestId());
            listener.onError(error);
        }
    }


}
