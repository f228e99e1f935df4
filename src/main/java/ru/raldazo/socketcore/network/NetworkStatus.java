/*
 * Two-valued flag that tells whether the network is available.
 */
package ru.raldazo.socketcore.network;

public enum NetworkStatus {
    AVAILABLE,
    UNAVAILABLE;
}
