package ru.raldazo.socketcore;

import ru.raldazo.socketcore.error.BoxError;

/**
 * Прослушиватель получения данных
 */
public interface ResponseListener {

    /**
     * Получение ответа
     */
    boolean onResponse(RawResponse response);

    /**
     * Получение ошибки
     */
    boolean onError(BoxError error);

}
