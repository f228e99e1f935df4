/*
 * Command name constants: a marker for unknown commands, plus the authentication and keep-alive
 * commands.
 */
package ru.raldazo.socketcore;

public class Cmd {
    public static final String UNKNOWN = "unknown";
    public static final String AUTH = "auth";
    public static final String ALIVE = "alive";
}
