/*
 * Holds either a decoded result or a BoxError and is built only through the two factories.
 * isSuccess checks only the error, so a success with a null result still counts as success.
 */
package ru.raldazo.socketcore;

import ru.raldazo.socketcore.error.BoxError;

/**
 * Ответ от сервера
 * @param <T> Тип результата расшифровки
 */
public class Response<T> {

    public final T result;
    public final BoxError error;

    private Response(T result) {
        this.result = result;
        this.error = null;
    }

    private Response(BoxError error) {
        this.result = null;
        this.error = error;
    }

    public static <T> Response<T> success(T result) {
        return new Response<>(result);
    }

    public static <T> Response<T> error(BoxError error) {
        return new Response<>(error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
