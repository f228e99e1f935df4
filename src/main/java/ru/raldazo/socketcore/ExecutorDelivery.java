/*
 * Delivers decoded responses to requests on the thread of the supplied Handler. Each postResponse
 * wraps the request and its response in a runnable and posts it to that Handler. When the runnable
 * runs, it skips requests that are cancelled or already delivered, calls deliverResponse or
 * deliverError, and then finishes SIMPLE requests.
 */
package ru.raldazo.socketcore;

import android.os.Handler;
import android.util.Log;

import java.util.concurrent.Executor;

import ru.raldazo.socketcore.base.requests.Request;

public class ExecutorDelivery implements ResponseDelivery {
    private final Executor mDeliveryExecutor;

    public ExecutorDelivery(final Handler handler) {
        mDeliveryExecutor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    @Override
    public void postResponse(Request<?> request, Response<?> response) {
        mDeliveryExecutor.execute(new DeliveryResponseRunnable(request, response));
    }

    class DeliveryResponseRunnable implements Runnable{
        private final Request request;
        private final Response<?> response;

        DeliveryResponseRunnable(Request<?> request, Response<?> response){
            this.request = request;
            this.response = response;
        }

        @Override
        public void run() {
            // The check runs on the delivery thread, so a request cancelled after decoding but
            // before this runnable runs still gets no callback.
            if(request.isCancelled() || request.isDelivered()){
                Log.d(QueueController.TAG, "Request cancelled " + request.isCancelled() + " delivered " + request.isDelivered());
                return;
            }

            Log.d(QueueController.TAG, "Try return response to " + request.getRequestId());
            // Exactly one of the two callbacks runs: a success hands over the parsed result, and a
            // failure hands over the error object.
            if(response.isSuccess()){
                request.deliverResponse(response.result);
            } else {
                request.deliverError(response.error);
            }

            // Only SIMPLE requests are finished after a delivery; requests of other types are not
            // finished here.
            if(request.getType() == Request.Type.SIMPLE){
                request.finish();
            }
        }
    }
}
