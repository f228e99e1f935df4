/*
 * WebSocket client that forwards open and close events to a ConnectionListener and messages and
 * errors to a MessageListener, each guarded by its own lock so that setting a listener and calling
 * it do not overlap. All send methods synchronize on the instance, so a long streamed upload
 * blocks other sends until it finishes. The streamed send reads a stream from an offset in chunks
 * of at most BUFFER_SIZE bytes, waits for the client's outgoing queue to empty before each chunk,
 * and reports speed and percent to a StatusListener.
 */
package ru.raldazo.socketcore.core;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

import ru.raldazo.socketcore.QueueController;

public class SocketConnection extends WebSocketClient implements ConnectionControl {

    /**
     * 524288 bytes, the largest chunk sent in one frame.
     */
    private static final int BUFFER_SIZE = 1024 * 1024 / 2;

    private ConnectionListener connectionListener;
    private MessageListener messageListener;

    private final Object messageListenerLock = new Object();
    private final Object connectionListenerLock = new Object();

    public SocketConnection(final String serverUri, Draft protocolDraft, SSLSocketFactory sslSocketFactory) {
        super(Utils.createUri(serverUri), protocolDraft);
        setSSLSocket(sslSocketFactory);
    }

    public SocketConnection(final String serverUri, Draft protocolDraft) {
        this(serverUri, protocolDraft, null);
    }

    private void setSSLSocket(SSLSocketFactory sslSocketFactory) {
        // Without a factory the client's own socket is used; if creating the SSL socket throws,
        // the error is printed and the same applies.
        if (sslSocketFactory != null) {
            try {
                setSocket(sslSocketFactory.createSocket());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        Log.d("Socket", "onOpen" + serverHandshake);
        synchronized (connectionListenerLock) {
            if (connectionListener != null) {
                connectionListener.onOpen(this);
            }
        }
    }

    @Override
    public void onMessage(String message) {
        Log.d("Socket", "onMessage " + message);
        synchronized (messageListenerLock) {
            if (messageListener != null) {
                messageListener.onMessage(message);
            }
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.d("Socket", "onClose " + reason);
        synchronized (connectionListenerLock) {
            if (connectionListener != null) {
                connectionListener.onClose(code);
            }
            // Cleared after one close, so a later onClose reports nothing until connect registers
            // a listener again.
            connectionListener = null;
        }
    }

    @Override
    public void onError(Exception ex) {
        Log.d("Socket", "onError " + ex.getMessage());
        synchronized (messageListenerLock) {
            if (messageListener != null) {
                messageListener.onError(ex);
            }
        }
    }

    /**
     * Устанавливает обработчик открытия и закрытия соединения и открывает соединение.
     *
     * @param connectionListener Листенер открытия или закрытия
     */
    @Override
    public void connect(ConnectionListener connectionListener) {
        // The listener is set before connecting so an early onOpen is not missed.
        synchronized (connectionListenerLock) {
            this.connectionListener = connectionListener;
        }
        connect();
    }

    @Override
    public synchronized void sendData(String body) throws Exception {
        Log.d("Socket", "send data" + body);
        send(body);
    }

    @Override
    public synchronized void sendData(byte[] data) throws Exception {
        send(data);
    }

    @Override
    public synchronized void sendData(DataContainer data, StatusListener statusListener) throws Exception {

        InputStream inputStream = data.getInputStream();

        try {
            // The smaller of BUFFER_SIZE and the total size: a 100000-byte stream gets a
            // 100000-byte buffer, a 3000000-byte stream gets 524288.
            int bufferSize = BUFFER_SIZE > data.getSize() ? data.getSize().intValue() : BUFFER_SIZE;
            byte[] buffer = new byte[bufferSize];

            long fileLength = data.getSize();
            long position = data.getOffset();
            int length;
            byte[] chunk;

            if (position < fileLength) {
                // skip may skip fewer bytes than asked, so it is repeated up to the offset. When it
                // skips none, a byte is read instead, and the end of the stream stops it.
                long skipped = 0;
                while (skipped < position) {
                    long count = inputStream.skip(position - skipped);
                    if (count > 0) {
                        skipped += count;
                    } else if (inputStream.read() != -1) {
                        skipped++;
                    } else {
                        break;
                    }
                }

                while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {

                    long timeStart = System.currentTimeMillis();

                    // send transmits the whole array, so the copy keeps bytes left over from an
                    // earlier read out of the frame.
                    if (length < bufferSize) {
                        // Неполное чтение: дальше читаем блоками этого размера
                        chunk = new byte[length];
                        System.arraycopy(buffer, 0, chunk, 0, length);
                        buffer = chunk;
                        bufferSize = length;
                    } else
                        chunk = buffer;

                    // Polls every 100 ms until the client's outgoing queue is empty, so chunks are
                    // not queued faster than the socket sends them.
                    while (hasBufferedData()) {
                        Thread.sleep(100);
                    }
                    Log.d(QueueController.TAG, "Send next chunk " + chunk.length);
                    send(chunk);

                    long timeEnd = System.currentTimeMillis();
                    Thread.sleep(100);

                    // The measured time includes the wait above but not the 100 ms pause after
                    // sending.
                    long sendTime = timeEnd - timeStart;
                    long speed = 0;
                    try {
                        // Bytes per second. A send under 1 ms divides by zero and speed stays 0.
                        // Example: 524288 bytes in 2300 ms gives 524288 * 1000 / 2300 = 227951.
                        speed = length * 1000L / sendTime;
                    } catch (ArithmeticException a) {
                        // NOP
                    }

                    position += length;

                    if (statusListener != null) {
                        statusListener.setSpeed(speed);
                        // Example: a 2000000-byte stream with offset 0 reports 26 percent after
                        // the first 524288-byte chunk, since 524288 * 100 / 2000000 = 26.
                        statusListener.setPercent((int) (position * 100 / fileLength));
                    }
                }
            }

            // Speed and percent are reset to 0 once the stream ends, or at once when the offset is
            // not below the size.
            if (statusListener != null) {
                statusListener.setSpeed(0);
                statusListener.setPercent(0);
            }
        } finally {
            // The stream is closed in every case, so the container cannot be reused after a send.
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Replacing the listener waits for any onMessage or onError callback still holding the lock.
     */
    @Override
    public void setListener(MessageListener listener) {
        synchronized (messageListenerLock) {
            this.messageListener = listener;
        }
    }

}
