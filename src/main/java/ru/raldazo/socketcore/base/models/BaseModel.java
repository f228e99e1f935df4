/*
 * Request body serialized by Gson as cmd and num; Request.isResponseOwner matches a reply by these
 * two values.
 */
package ru.raldazo.socketcore.base.models;

import com.google.gson.annotations.SerializedName;

import ru.raldazo.socketcore.NetUtils;

/**
 * Базовая модель запроса через сокеты
 */

public class BaseModel {

    @SerializedName("cmd")
    private String cmd;
    @SerializedName("num")
    private Long number;


    public BaseModel(String cmd) {
        this.cmd = cmd;
        // A fresh number for each instance, taken at construction.
        this.number = NetUtils.getNextCommandNum();
    }

    /* getter methods */

    public String getCmd() {
        return cmd;
    }

    public Long getNumber() {
        return number;
    }


}
