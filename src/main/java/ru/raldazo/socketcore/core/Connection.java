/*
 * Connection that sends text, bytes or a streamed file with progress, and forwards incoming
 * messages to one listener.
 */
package ru.raldazo.socketcore.core;

public interface Connection extends Closeable {

    void sendData(String body) throws Exception;


    void sendData(byte[] data) throws Exception;

    void sendData(DataContainer data, StatusListener statusListener) throws Exception;

    void setListener(MessageListener listener);
}
