package ru.raldazo.socketcore.base.models;

/**
 * Модель данных для запроса alive.
 * Для запроса использовать AliveRequest
 */

public class AliveModel extends BaseModel {

    /**
     * Sends cmd "alive" with no token. AliveRequest reads the answer as BaseAnswer.
     */
    public AliveModel() {
        super("alive");
    }
}
