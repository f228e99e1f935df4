/*
 * Sends the auth command with the stored token and reports the reply through the listener; a
 * non-success status becomes an AuthError instead of a parsed answer.
 */
package ru.raldazo.socketcore.base.requests;

import ru.raldazo.socketcore.RawResponse;
import ru.raldazo.socketcore.Response;
import ru.raldazo.socketcore.ResponseCode;
import ru.raldazo.socketcore.base.models.AuthModel;
import ru.raldazo.socketcore.base.models.BaseAnswer;
import ru.raldazo.socketcore.error.AuthError;

/**
 * Запрос для авторизации токенов через сокет
 */

public final class AuthRequest extends ListenRequest<BaseAnswer> {



    /**
     * Конструктор запроса авторизации.
     *
     * @param listener Обработчик запроса.
     */
    public AuthRequest(Listener<BaseAnswer> listener) {
        super(new AuthModel(), listener);
    }

    @Override
    protected Class<BaseAnswer> getResponseClass() {
        return BaseAnswer.class;
    }

    @Override
    public Response<BaseAnswer> parseResponse(RawResponse response) {
        // Only a success status code reaches Gson parsing; any other code wraps the whole raw
        // response in AuthError.
        return response.statusCode == ResponseCode.CODE_SUCCESS ? super.parseResponse(response) : Response.<BaseAnswer>error(new AuthError(response));
    }

    @Override
    public String getRequestId() {
        return "auth";
    }

    /**
     * The body is never null here, so the inherited getType already gives SIMPLE; SIMPLE also
     * makes setSent record a send time.
     */
    @Override
    public Type getType() {
        return Type.SIMPLE; //Запрос авторизации является стандартным моментальным запросом
    }
}
