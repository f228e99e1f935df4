package ru.raldazo.socketcore;

/**
 * Класс содержит коды ответа
 */
public class ResponseCode {

    /**
     * Нет ошибки
     */
    public static final int CODE_SUCCESS = 200;

    /**
     * Удачная отправка файла
     */
    public static final int FILE_SEND_CODE_SUCCESS = 302;

    /**
     * Удачная обработка получения файла
     */
    public static final int FILE_REQUEST_CODE_SUCCESS = 206;

    /**
     * Ошибка соединения
     */
    public static final int ERROR_CONNECTION = 100;

    /**
     * Не найден токен
     */
    public static final int ERROR_TOKEN_NOT_FOUND = 403;

    /**
     * Токен не валиден
     */
    public static final int ERROR_TOKEN_NOT_VALID = 409;

}
