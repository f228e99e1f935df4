/*
 * QueueController that keeps its connection open and sends periodic AliveRequest messages. It
 * opens the connection on user login and when the network becomes available, and it starts the
 * keep-alive timer after authentication succeeds. When the connection closes, it stops the timer,
 * runs the base handling and then opens the connection again. In KEEP_ALIVE_STRICT mode, a
 * keep-alive request that fails with TimeoutError closes the connection.
 */
package ru.raldazo.socketcore;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import ru.raldazo.socketcore.base.models.BaseAnswer;
import ru.raldazo.socketcore.base.requests.AliveRequest;
import ru.raldazo.socketcore.base.requests.Request;
import ru.raldazo.socketcore.error.BoxError;
import ru.raldazo.socketcore.error.TimeoutError;
import ru.raldazo.socketcore.notification.EventsInformCenter;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class KeepAliveController extends QueueController {
    /**
     * Seconds between keep-alive requests; the first request goes out one full interval after the
     * timer starts.
     */
    private static final int ALIVE_TIMEOUT = 27;
    private Subscription aliveSubscription;
    private final ControllerType controllerType;

    public KeepAliveController(Context context, EventsInformCenter informCenter, String url, ControllerType controllerType) {
        super(context, informCenter, url);
        this.controllerType = controllerType;
        setAliveSubscription(null);
    }

    @Override
    protected void onUserLogin() {
        super.onUserLogin();
        openConnection();
    }

    @Override
    protected void onNetworkAvailable() {
        super.onNetworkAvailable();
        openConnection();
    }

    @Override
    protected void onAuthSuccess() {
        super.onAuthSuccess();
        keepAlive();
    }

    @Override
    protected void onConnectionClosed() {
        // Stopping the timer first means no AliveRequests are queued while disconnected; the
        // connection is then reopened straight away.
        stopAlive();
        super.onConnectionClosed();
        openConnection();
    }

    private final Action1<Long> sendAliveAction = new Action1<Long>() {
        @Override
        public void call(Long alive) {
            // Each tick queues a new AliveRequest through the ordinary request queue, with
            // aliveListener as its callback.
            final AliveRequest request = new AliveRequest(aliveListener);
            addRequest(request);
        }
    };

    /**
     * Nothing ticks until keepAlive subscribes, and each subscription starts its own timer.
     */
    private final Observable<Long> aliveObservable = Observable
            .interval(ALIVE_TIMEOUT, TimeUnit.SECONDS)
            .doOnNext(sendAliveAction)
            .doOnError(null);

    @Override
    public void addRequest(final Request<?> request) {
        super.addRequest(request);
    }

    private final Request.Listener<BaseAnswer> aliveListener = new Request.Listener<BaseAnswer>() {
        @Override
        public void onResponse(BaseAnswer response) {
            onAliveAnswer(response);
        }

        @Override
        public void onError(BoxError error) {
            onAliveError(error);
        }
    };

    /**
     * A successful keep-alive answer needs no action.
     */
    private void onAliveAnswer(BaseAnswer answer){

    }

    private void onAliveError(BoxError error){
        // Only the strict type reacts, and only to timeouts; other errors, and every error in
        // non-strict mode, leave the connection open.
        if(controllerType == ControllerType.KEEP_ALIVE_STRICT && error instanceof TimeoutError) {
            closeConnection();
        }
    }

    private synchronized void keepAlive() {
        // Checking for an active subscription means repeated authentication successes do not stack
        // several timers.
        if(aliveSubscription == null || aliveSubscription.isUnsubscribed()){
            Log.d(TAG, "Keep alive connection");
            setAliveSubscription(aliveObservable.subscribe());
        }
    }

    public synchronized void setAliveSubscription(Subscription aliveSubscription) {
        this.aliveSubscription = aliveSubscription;
    }

    private synchronized void stopAlive() {
        // After unsubscribing, the stored subscription reports itself as unsubscribed, which lets
        // keepAlive start a new one later.
        if(aliveSubscription!=null && !aliveSubscription.isUnsubscribed()){
            Log.d(TAG, "Stop keep alive connection");
            aliveSubscription.unsubscribe();
        }
    }
}
