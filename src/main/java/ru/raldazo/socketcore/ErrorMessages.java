/*
 * Holds user-facing error texts and maps numeric codes to them.
 */
package ru.raldazo.socketcore;

import ru.raldazo.socketcore.core.StatusCode;

public class ErrorMessages {
    public static final String TIMEOUT_ERROR = "Request wait timeout!!!";
    public static final String NETWORK_ERROR = "Not connected!!!";
    public static final String ERROR = "Uncaught error!!!";
    public static final String LIBRARY_NOT_INITIALIZED = "Library must be initialized first!!!";
    public static final String DATA_PARSE_ERROR = "Error while parsing data";
    public static final String FILE_SEND_ERROR = "Error while sending file";
    public static final String TOKEN_INVALID = "Token invalid or empty. Update token!!!";

    /**
     * Both token codes map to TOKEN_INVALID, StatusCode.CONNECTION_DOWN maps to NETWORK_ERROR, and
     * any other code maps to the generic ERROR text. Response codes and status codes share one
     * switch, so their constant values must differ or the switch will not compile.
     */
    public static String getMessage(final int errorCode){
        switch (errorCode){
            case ResponseCode.ERROR_TOKEN_NOT_FOUND:
            case ResponseCode.ERROR_TOKEN_NOT_VALID:
                return TOKEN_INVALID;
            case StatusCode.CONNECTION_DOWN:
                return NETWORK_ERROR;
            default:
                return ERROR;
        }
    }
}
