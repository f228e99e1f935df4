package ru.raldazo.socketcore.base.requests;

import ru.raldazo.socketcore.base.models.AliveModel;
import ru.raldazo.socketcore.base.models.BaseAnswer;

/**
 * Запрос которым проверяем что сессия открыта в фоновом режиме.
 * Т.е. запускаем, получаем результат, если все ок, ничего не делаем.
 */

public class AliveRequest extends ListenRequest<BaseAnswer> {

    /**
     * Конструктор запроса alive.
     *
     * @param listener Обработчик запроса.
     */
    public AliveRequest(Listener<BaseAnswer> listener) {
        // Each request builds a fresh AliveModel, so each check gets its own num.
        super(new AliveModel(), listener);
    }

    @Override
    protected Class<BaseAnswer> getResponseClass() {
        return BaseAnswer.class;
    }

    /**
     * This id is used for logging. Because this request has a body, matching uses num and cmd, not
     * this id.
     */
    @Override
    public String getRequestId() {
        return "alive";
    }
}
