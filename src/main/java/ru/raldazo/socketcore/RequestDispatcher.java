/*
 * Runs as a worker thread. It takes requests from the shared blocking queue, records each one in
 * the shared answer-waiting list, and sends it through the Network; a send failure is handed to
 * the decoder. It also listens on the Network for raw answers and errors, passes them with the
 * waiting list to the decoder, and posts decoded results through the delivery. quit sets a flag
 * and interrupts the blocking take; on the way out the thread removes its message listener.
 */
package ru.raldazo.socketcore;

import android.os.Process;
import android.util.Log;

import java.util.List;
import java.util.concurrent.BlockingQueue;

import ru.raldazo.socketcore.base.requests.Request;
import ru.raldazo.socketcore.error.BoxError;

public class RequestDispatcher extends Thread implements ResponseListener, DecodeListener {

    private final BlockingQueue<Request<?>> mQueue;
    private final List<Request<?>> mPendingRequests;
    private final ResponseDelivery mDelivery;
    /**
     * Volatile so the flag set by quit on another thread is seen after the interrupt.
     */
    private volatile boolean mQuit = false;
    private final Decoder mDecoder;
    private final Network mNetwork;

    public RequestDispatcher(
            BlockingQueue<Request<?>> queue,
            List<Request<?>> responseWaitingQueue,
            Network network,
            Decoder decoder,
            ResponseDelivery delivery) {
        mPendingRequests = responseWaitingQueue;
        mNetwork = network;
        mDelivery = delivery;
        mDecoder = decoder;
        mQueue = queue;
        this.setName(RequestDispatcher.class.getSimpleName());
    }

    public void quit() {
        mQuit = true;
        interrupt();
    }

    @Override
    public void run() {
        Log.d(QueueController.TAG, "Dispatcher started");
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        mNetwork.addMessageListener(this);

        Request<?> request;
        // An interrupt without quit is ignored and the loop goes back to take().
        while (true) {
            try {
                Log.d(QueueController.TAG, "Try take request from queue");
                request = mQueue.take();
            } catch (InterruptedException e) {
                if (mQuit) {
                    Log.d(QueueController.TAG, "Dispatcher interrupted");
                    mNetwork.removeMessageListener(this);
                    return;
                }

                continue;
            }
            Log.d(QueueController.TAG, "take request " + request.getClass().getSimpleName());
            // A cancelled request is dropped before it reaches the waiting list, so it is neither
            // sent nor answered.
            if (request.isCancelled()) {
                continue;
            }

            // Added before sendRequest, so the list already holds the request when its answer
            // arrives on the listener.
            mPendingRequests.add(request);
            try {
                mNetwork.sendRequest(request);
            } catch (BoxError error) {
                Log.d(QueueController.TAG, "Exception " + error.getClass().getSimpleName());
                mDecoder.decodeError(request,  error, this);
            }
            // Marked sent even when sending failed and the error has already gone to the decoder.
            request.setSent();
        }
    }

    @Override
    public synchronized boolean onResponse(RawResponse response) {
        Log.d(QueueController.TAG, "on raw response " + response.body);
        mDecoder.decodeResponse(mPendingRequests, response, this);
        return true;
    }

    @Override
    public synchronized boolean onError(BoxError error) {
        mDecoder.decodeError(error, this);
        return true;
    }

    @Override
    public synchronized void onDecode(Request<?> request, Response<?> response) {
        Log.d(QueueController.TAG, "on decode " + request.getClass().getSimpleName() + " " + response.getClass().getSimpleName());
        mDelivery.postResponse(request, response);
    }

    @Override
    public synchronized void onError(Request<?> request, Response<?> response) {
        mDelivery.postResponse(request, response);
    }

    @Override
    public synchronized void onError(Response<?> response) {
        // A network-wide error is posted to every request that is waiting for an answer; the list
        // itself is not cleared here.
        for (Request<?> request : mPendingRequests) {
            mDelivery.postResponse(request, response);
        }
    }

}
