package ru.raldazo.socketcore.notification;

/**
 * Informers inform classes through designated listeners about event that happen with socket connection
 * such as error, connection opened, closed etc.
 */
public interface Informer extends Runnable {
}
