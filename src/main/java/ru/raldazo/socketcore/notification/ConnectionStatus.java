/*
 * The two states reported to ConnectionStatusListener: opened or closed.
 */
package ru.raldazo.socketcore.notification;

public enum ConnectionStatus {
    OPENED,
    CLOSED
}
