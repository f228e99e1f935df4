/*
 * Background HandlerThread that matches raw server messages to pending requests and parses them
 * away from the caller's thread. start() must run before decodeResponse, because the Handler is
 * built there from the thread's Looper. The two decodeError methods do not use the thread; they
 * call the listener directly on the calling thread. DecodeRunnable walks the shared pending list,
 * lets each owning request parse the message, removes SIMPLE requests from the list and reports
 * each result to the DecodeListener.
 */
package ru.raldazo.socketcore;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.List;

import ru.raldazo.socketcore.base.requests.Request;
import ru.raldazo.socketcore.error.BoxError;

public class ExecutorDecoder extends HandlerThread implements Decoder{
    private Handler mHandler;

    public ExecutorDecoder() {
        super(ExecutorDecoder.class.getSimpleName());
    }

    @Override
    public synchronized void start() {
        super.start();

        // getLooper waits until the new thread has prepared its Looper, so the Handler is ready
        // when start returns.
        mHandler = new Handler(getLooper());
    }

    /**
     * Synchronized together with start, so other threads see the handler once start has set it.
     */
    private synchronized Handler getHandler(){
        return mHandler;
    }

    @Override
    public void decodeResponse(List<Request<?>> mPendingRequests, RawResponse rawResponse, DecodeListener listener) {
        Log.d(QueueController.TAG, "Decode handler " + getHandler());
        // Before start() the handler is null, and this call fails.
        getHandler().post(new DecodeRunnable(mPendingRequests, rawResponse, listener));
    }

    @Override
    public void decodeError(BoxError error, DecodeListener listener) {
        // Runs at once on the calling thread, unlike decodeResponse.
        final Response<?> response = Response.error(error);
        listener.onError(response);
    }

    @Override
    public void decodeError(Request<?> request, BoxError error, DecodeListener listener) {
        final Response<?> response = Response.error(error);
        listener.onError(request, response);
    }

    class DecodeRunnable implements Runnable{
        private final List<Request<?>> mPendingRequests;
        private final RawResponse rawResponse;
        private final DecodeListener decodeListener;

        DecodeRunnable(List<Request<?>> mPendingRequests, RawResponse rawResponse, DecodeListener decodeListener){
            this.mPendingRequests = mPendingRequests;
            this.rawResponse = rawResponse;
            this.decodeListener = decodeListener;
        }

        @Override
        public void run() {
            int num = 0;
            Log.d(QueueController.TAG, "Pending requests list ");
            // More than one request can own the same message. Every owner that is not cancelled is
            // parsed and reported, so one message can produce several callbacks.
            for(Request<?> request:mPendingRequests){
                Log.d(QueueController.TAG, "Pending request " + num + " " + request.getClass().getSimpleName());
                num++;
                if(request.isResponseOwner(rawResponse)){
                    if(request.isCancelled()){
                        Log.d(QueueController.TAG, "Response owner " + request.getClass().getSimpleName() + " canceled");
                        // A cancelled owner stays in the list and gets no callback.
                        continue;
                    }
                    Log.d(QueueController.TAG, "Response owner is " + request.getClass().getSimpleName());
                    final Response<?> response = request.parseResponse(rawResponse);
                    if(request.getType() == Request.Type.SIMPLE){
                        // SIMPLE requests expect a single answer, so they leave the pending list;
                        // requests of other types stay in it for later messages.
                        mPendingRequests.remove(request);
                    }
                    decodeResponse(request, response);
                }
            }
        }

        private void decodeResponse(Request<?> request, Response<?> response){
            // With a null listener the parsed result is dropped.
            if (decodeListener != null) {
                decodeListener.onDecode(request, response);
            }
        }
    }

}
