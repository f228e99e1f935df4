package ru.raldazo.socketcore.base.requests;

import ru.raldazo.socketcore.base.models.BaseAnswer;

/**
 * Базовый класс для запросов об изменении данных
 */

public abstract class DataChangeRequest<T extends BaseAnswer> extends ListenRequest<T> {

    public DataChangeRequest(Request.Listener<T> listener) {
        // With no body, the type is EXTENDED, nothing is sent, and responses match by getRequestId
        // alone.
        super(null, listener);
    }
}
