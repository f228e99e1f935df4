/*
 * Close status codes: 1000 to 1015 are standard WebSocket close codes, and CONNECTION_DOWN uses
 * -1, outside that range.
 */
package ru.raldazo.socketcore.core;

public class StatusCode {

    public static final int CONNECTION_DOWN = -1;
    public static final int NORMAL = 1000;
    public static final int SERVER_DOWN = 1001;
    public static final int PROTOCOL_ERROR = 1002;
    public static final int DATA_TYPE_ERROR = 1003;
    public static final int NO_STATUS_CODE = 1005;
    public static final int MESSAGE_TOO_BIG = 1009;
    public static final int UNEXPECTED_CLOSE = 1006;
    public static final int UNEXPECTED_ENCODING = 1007;
    public static final int FAIL_TLS_HANDSHAKE = 1015;

}
