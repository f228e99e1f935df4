/*
 * Chooses plain queueing or keep-alive behaviour; the strict variant closes the connection when a
 * keep-alive request times out.
 */
package ru.raldazo.socketcore;

public enum ControllerType {
    SIMPLE,
    KEEP_ALIVE_STRICT,
    KEEP_ALIVE_NOT_STRICT
}
