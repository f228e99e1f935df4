package ru.raldazo.socketcore.base.models;

/**
 * Модель для запроса авторизации.
 * Использовать только с AuthRequest
 */

public class AuthModel extends BaseSocketModel {


    /**
     * Uses cmd "auth". BaseSocketModel reads the current user token when this model is built.
     */
    public AuthModel() {
        super("auth");
    }
}
