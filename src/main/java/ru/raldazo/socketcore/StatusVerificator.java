/*
 * Runs as a background thread that scans the shared answer-waiting list about once a second. It
 * drops cancelled requests and passes any request sent more than 20 seconds ago to the decoder as
 * a TimeoutError. Decoded errors are posted through the delivery, while decoded successes and
 * errors without a request are ignored. quit sets a flag and interrupts the sleep to end the loop.
 */
package ru.raldazo.socketcore;

import android.os.Process;
import android.util.Log;

import java.util.List;

import ru.raldazo.socketcore.base.requests.Request;
import ru.raldazo.socketcore.error.TimeoutError;

/**
 * Проверка таймаутов запросов, ожидающих ответа
 */
public class StatusVerificator extends Thread implements DecodeListener {

    private volatile boolean mQuit = false;

    private final List<Request<?>> mPendingRequests;
    private final ResponseDelivery mDelivery;
    private final Decoder mDecoder;

    /**
     * Pause between scans in milliseconds, so a timeout is noticed up to about one second late.
     */
    private final long TIME_TO_WAIT = 1000;

    /**
     * A request times out once more than this many milliseconds have passed since getSendTime.
     */
    private final long MAX_TIMEOUT = 20000;

    /**
     * Создаёт верификатор
     * @param responseWaitingQueue очередь запросов, ожидающих ответа
     * @param delivery интерфейс для доставки ответа
     */
    public StatusVerificator(
            List<Request<?>> responseWaitingQueue,
            Decoder decoder,
            ResponseDelivery delivery) {
        mPendingRequests = responseWaitingQueue;
        mDecoder = decoder;
        mDelivery = delivery;
        this.setName(StatusVerificator.class.getSimpleName());
    }

    @Override
    public void run() {
        Log.d(QueueController.TAG, "StatusVerificator started");
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {
            // QueueController passes a CopyOnWriteArrayList here, so the loop walks a snapshot and
            // removing from the list during it does not throw.
            for (Request<?> request : mPendingRequests) {
                if (request.isCancelled()) {
                    mPendingRequests.remove(request);
                    Log.d(QueueController.TAG, "request deleted " + request.getClass().getSimpleName());
                    continue;
                }
                long currentTime = System.currentTimeMillis();
                long sendTime = request.getSendTime();
                // Example: sent at 0 ms and checked at 20 500 ms, 20 500 > 20 000, so it times
                // out; at exactly 20 000 ms it does not.
                if (currentTime - sendTime > MAX_TIMEOUT) {
                    mDecoder.decodeError(request, new TimeoutError(), this);
                    Log.d(QueueController.TAG, "request timeout " + request.getClass().getSimpleName());
                }
            }
            try {
                Thread.sleep(TIME_TO_WAIT);
            } catch (InterruptedException e) {
                if (mQuit) {
                    Log.d(QueueController.TAG, "StatusVerificator interrupted");
                    return;
                }
            }
        }
    }

    public void quit() {
        mQuit = true;
        interrupt();
    }

    /**
     * Empty: a timeout never decodes into a success, so there is nothing to post.
     */
    @Override
    public void onDecode(Request<?> request, Response<?> response) {

    }

    @Override
    public void onError(Request<?> request, Response<?> response) {
        mDelivery.postResponse(request, response);
    }

    /**
     * Empty: every error this thread raises belongs to a single request.
     */
    @Override
    public void onError(Response<?> response) {

    }
}
