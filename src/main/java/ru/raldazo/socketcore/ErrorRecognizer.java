/*
 * Treats an answer as successful only when its code equals ResponseCode.CODE_SUCCESS.
 */
package ru.raldazo.socketcore;

import ru.raldazo.socketcore.base.models.BaseAnswer;

public class ErrorRecognizer {
    public static boolean isSuccess(BaseAnswer model) {
        return model.getCode() == ResponseCode.CODE_SUCCESS;
    }
}
