/*
 * Request body that adds the user's access token, read once at construction.
 */
package ru.raldazo.socketcore.base.models;

import com.google.gson.annotations.SerializedName;

import ru.raldazo.accountbox.AccountManager;
import ru.raldazo.accountbox.model.Token;

/**
 * Базовая модель запросов через сокет, которые требуют токена
 */

public class BaseSocketModel extends BaseModel {

    @SerializedName("token")
    private String token;

    public BaseSocketModel(String cmd) {
        super(cmd);
        Token token = AccountManager.getInstance().getUserToken();
        // With no token the field stays null, and a default Gson leaves a null field out of the
        // JSON.
        this.token = token != null ? token.getAccessToken() : null;
    }

}
