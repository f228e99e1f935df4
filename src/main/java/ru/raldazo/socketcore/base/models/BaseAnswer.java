/*
 * Server reply read by Gson into cmd, num and code; a key missing from the JSON keeps its
 * initializer value, since Gson runs the implicit no-argument constructor first.
 */
package ru.raldazo.socketcore.base.models;

import com.google.gson.annotations.SerializedName;

import ru.raldazo.socketcore.NetUtils;
import ru.raldazo.socketcore.ResponseCode;

/**
 * Базовая форма ответа от сервера для сокетов
 */

public class BaseAnswer {

    @SerializedName("cmd")
    protected String cmd;
    @SerializedName("num")
    protected Long number = NetUtils.DEFAULT_NUMBER;
    @SerializedName("code")
    protected int code = ResponseCode.CODE_SUCCESS;


    /* getter methods */

    public String getCmd() {
        return cmd;
    }

    public Long getNumber() {
        return number;
    }

    public int getCode() {
        return code;
    }
}
