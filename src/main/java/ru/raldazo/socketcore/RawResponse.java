package ru.raldazo.socketcore;

import android.text.TextUtils;

/**
 * Пакет данных, полученный посредством сокета
 */
public class RawResponse {

    /**
     * Метод запроса
     */
    public String responseCmd;

    /**
     * Номер пакета
     */
    public Long responseNumber;

    /**
     * Код статуса
     */
    public int statusCode;

    /**
     * Тело пакета
     */
    public String body;

    /**
     * Кодный конструктор
     *
     * @param method метод запроса
     * @param body   тело ответа
     */
    public RawResponse(String method, String body) {
        // Defaults to packet number 1 and status CODE_SUCCESS (200).
        this(method, NetUtils.DEFAULT_NUMBER, ResponseCode.CODE_SUCCESS, body);
    }

    /**
     * Кодный конструктор
     *
     * @param method метод запроса
     * @param number номер пакета
     * @param code   код статуса
     * @param body   тело ответа
     */
    public RawResponse(String method, long number, int code, String body) {
        setResponseCmd(method);
        this.responseNumber = number;
        this.statusCode = code;
        this.body = body;
    }

    /**
     * Установка метода запроса
     */
    private void setResponseCmd(String method) {
        // A null or empty method becomes "unknown", so responseCmd is never null or empty.
        this.responseCmd = TextUtils.isEmpty(method) ? "unknown" : method;
    }

}
