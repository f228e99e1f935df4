/*
 * Field names used in JSON messages for the token, command, result code and number.
 */
package ru.raldazo.socketcore;

public class Keys {
    public static final String TOKEN = "token";
    public static final String CMD = "cmd";
    public static final String CODE = "code";
    public static final String NUMBER = "num";
}
