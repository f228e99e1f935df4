/*
 * Routes client requests over one socket connection and keeps that connection and its server-side
 * auth in step with login, network and connection-status events. addRequest rejects a request with
 * an error when the controller is stopped, no user is logged in or there is no network. Otherwise
 * it parks the request until auth is done, or queues it for the dispatcher thread once auth has
 * succeeded. An OPENED status starts the dispatcher, decoder and timeout-checker threads and
 * queues an AuthRequest, whose answer either moves the parked requests into the dispatch queue or
 * fails them all. A CLOSED status stops those threads and answers every queued, sent and parked
 * request with NetworkError. Connection and auth state are read and written under the object
 * monitor, and the dispatch queue and the answer-waiting list are shared with the worker threads.
 */
package ru.raldazo.socketcore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

import ru.raldazo.accountbox.AccountManager;
import ru.raldazo.accountbox.LoginObserver;
import ru.raldazo.accountbox.LoginState;
import ru.raldazo.socketcore.base.models.BaseAnswer;
import ru.raldazo.socketcore.base.requests.AuthRequest;
import ru.raldazo.socketcore.base.requests.Request;
import ru.raldazo.socketcore.error.AuthError;
import ru.raldazo.socketcore.error.BoxError;
import ru.raldazo.socketcore.error.ControllerIllegalStateError;
import ru.raldazo.socketcore.error.NetworkError;
import ru.raldazo.socketcore.network.NetworkUtils;
import ru.raldazo.socketcore.notification.ConnectionStatus;
import ru.raldazo.socketcore.notification.ConnectionStatusListener;
import ru.raldazo.socketcore.notification.EventsInformCenter;

/**
 * Контроллер очереди
 */
public class QueueController implements RequestController {

    /**
     * Also used as the log tag by RequestDispatcher and StatusVerificator, so all three threads
     * log under one tag.
     */
    public static final String TAG = QueueController.class.getSimpleName();

    /**
     * Декодер ответов
     */
    private ExecutorDecoder mDecoder;
    /**
     * Replaced by new instances on each startDispatching and quit by stopDispatching.
     */
    private RequestDispatcher requestDispatcher;
    private StatusVerificator requestVerificator;

    /**
     * Unbounded queue of requests to send, including the AuthRequest; RequestDispatcher blocks on
     * take() and sends them in order.
     */
    private final LinkedBlockingDeque<Request<?>> mDispatchingQueue = new LinkedBlockingDeque<>();
    /**
     * Requests already handed to the network and waiting for an answer; RequestDispatcher adds to
     * it and StatusVerificator scans it. Its iterators work on a snapshot, so deliverErrorsAll and
     * the scan never throw on a concurrent change.
     */
    private final List<Request<?>> mAnswerWaitingRequests = new CopyOnWriteArrayList<>();
    /**
     * Requests parked until the connection is authenticated; onAuthSuccess moves them into the
     * dispatch queue, and a close or auth failure answers them with an error.
     */
    private final List<Request<?>> mAuthWaitingRequests = new CopyOnWriteArrayList<>();


    // доставщик ответа клиененту
    private final ResponseDelivery mDelivery;
    // работа с сетью
    private final Network network;
    // контекст
    private final Context context;
    // информатор
    private final EventsInformCenter informCenter;

    /**
     * Флаг, содержащий состояние отправки диспатчером
     */
    private boolean mDispatchStarted = false;

    /**
     * Flag which state communication
     */
    private boolean isCommunicating = false;

    /**
     * Состояние авторизации на сервере
     */
    private AuthState authState = AuthState.NOT_AUTH;
    /**
     * Moves CLOSED → PENDING_OPEN in openConnection, → OPENED on the OPENED status, →
     * PENDING_CLOSE in closeConnection, and → CLOSED on the CLOSED status or in stopCommunication.
     */
    private ConnectionState connectionState = ConnectionState.CLOSED;
    /**
     * Set when a request asks to open while the connection is still closing. onConnectionClosed
     * then opens the new connection.
     */
    private boolean isReopenWaiting = false;
    /**
     * состояние сети
     */
    private volatile boolean isNetworkExists = false;


    public QueueController(Context context,
                           EventsInformCenter informCenter,
                           String baseUrl) {
        // Opens, closes and sends over the socket; the controller learns about open and close only
        // through connection-status events from informCenter.
        this.network = new BasicNetwork(informCenter, baseUrl);
        this.informCenter = informCenter;
        // The application context is stored, so keeping the controller does not hold on to the
        // caller's context; the network receiver is registered on it.
        this.context = context.getApplicationContext();
        // Seeds the cached value, so the network receiver reacts only to real changes.
        isNetworkExists = isNetworkExists();
        // The delivery is built on a Handler for the main looper; every error and answer goes
        // through it.
        mDelivery = new ExecutorDelivery(new Handler(Looper.getMainLooper()));
    }

    /**
     * Старт контроллера
     */
    public synchronized void startCommunication() {
        // A second call while running only logs, so the listeners are never registered twice.
        logEvent("Start communication");
        if (!isCommunicating) {
            isCommunicating = true;
            startMonitorChanges();
        }
    }

    /**
     * Comunications is started
     */
    @Override
    public synchronized boolean isCommunicating() {
        return isCommunicating;
    }

    @Override
    public boolean isConnectionOpened() {
        // PENDING_OPEN and PENDING_CLOSE both count as not opened.
        return getConnectionState() == ConnectionState.OPENED;
    }

    /**
     * 0 - авторизация в процессе, 1 - успешна, 2 - ошибка
     */
    @Override
    public int getConnectionAuthState() {
        // PENDING_AUTH is reported the same as NOT_AUTH, and AUTH_FAIL falls through to the
        // default branch.
        AuthState authState = getAuthState();
        switch (authState) {
            case NOT_AUTH:
            case PENDING_AUTH:
                return CoreManager.STATUS_NOT_AUTH;
            case AUTH_SUCCESS:
                return CoreManager.STATUS_AUTH_SUCCESS;
            default:
                return CoreManager.STATUS_AUTH_FAIL;
        }
    }

    /**
     * Остановка контроллера и закрытие подключения
     */
    public synchronized void stopCommunication() {
        // Returns right away when already stopped, so the receiver is not unregistered twice
        // (Android throws on unregistering a receiver that is not registered).
        logEvent("Stop communication");
        if (isCommunicating) {
            isCommunicating = false;
            // The status listener is removed first, so the CLOSED status that network.close may
            // produce never reaches this controller. onConnectionClosed is therefore called
            // directly: it stops the threads and answers every pending request with NetworkError.
            // Since isCommunicating is already false, the reopen path in it is refused.
            stopMonitorChanges();
            closeConnection();
            onConnectionClosed();
        }
    }

    /**
     * Добавление запроса в очередь diq
     *
     * @param request который будет выполнен
     */
    public synchronized void addRequest(Request<?> request) {
        // Checks run in a fixed order: stopped gives ControllerIllegalStateError, no login gives
        // AuthError, no network gives NetworkError. In each case the request is answered at once
        // and never queued.
        logEvent("Try add request to controller " + request.getClass().getSimpleName());
        if (!isCommunicating()) {
            // если контроллер остановлен, то ошибка
            logEvent("Controller in not communicating state");
            deliverIllegalStateError(request);
            return;
        }
        if (!isUserLoginExists()) {
            // если пользователь не авторизовался
            logEvent("User not authorized");
            deliverAuthError(request, new AuthError(null));
            return;
        }

        // Queries the system directly instead of the cached field, so a change the receiver has
        // not seen yet still counts.
        if (!isNetworkExists()) {
            // если нет сети
            logEvent("Network not exists");
            deliverNetworkError(request);
            return;
        }

        logEvent("Current auth state " + authState);
        // Example: after start, the first request finds NOT_AUTH and CLOSED. It is parked, and
        // openConnection moves the state to PENDING_OPEN. On OPENED the AuthRequest is queued, and
        // on its answer onAuthSuccess moves the parked request to the dispatch queue.
        switch (authState) {
            case NOT_AUTH:
            case PENDING_AUTH:
                mAuthWaitingRequests.add(request);
                break;
            case AUTH_SUCCESS:
                dispatchRequest(request);
                break;
            case AUTH_FAIL:
                deliverAuthError(request, new AuthError(null));
                // Returns before openConnection, so a failed auth triggers no reconnect from here
                // until the next login.
                return;
        }


        // Reached for parked requests and, after a close whose CLOSED status has not yet come, for
        // dispatched ones. If the connection is still PENDING_CLOSE, openConnection only marks a
        // waiting reopen.
        if (isConnectionClosed()) {
            logEvent("Connection is closed");
            openConnection();
        }
    }

    /**
     * Stop runs the same three steps in reverse order.
     */
    private void startMonitorChanges() {
        logEvent("Start monitor changes");
        startListenLogin();
        startListenNetworkState();
        startListenConnectionState();
    }

    private void stopMonitorChanges() {
        logEvent("Stop monitor changes");
        stopListenConnectionState();
        stopListenNetworkState();
        stopListenLogin();
    }

    private void startListenLogin() {
        AccountManager.getInstance().addLoginObserver(loginObserver, true);
    }

    private void stopListenLogin() {
        AccountManager.getInstance().removeLoginObserver(loginObserver);
    }

    protected boolean isUserLoginExists() {
        return AccountManager.getInstance().isAuthorized();
    }

    private void startListenNetworkState() {
        // Connectivity broadcasts call networkStateReceiver, which only updates the cached flag
        // and calls the network hooks.
        context.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void stopListenNetworkState() {
        // Only reached from stopCommunication while running, so it always pairs with an earlier
        // register.
        context.unregisterReceiver(networkStateReceiver);
    }

    private void startListenConnectionState() {
        informCenter.addConnectionStatusListener(connectionStatusListener);
    }

    private void stopListenConnectionState() {
        informCenter.removeConnectionStatusListener(connectionStatusListener);
    }

    /**
     * Called only from onConnectionOpened. The AuthRequest goes through the same dispatch queue as
     * other requests, and its answer comes back through authListener.
     */
    protected void authConnection() {
        logEvent("Try auth connection");
        setAuthState(AuthState.PENDING_AUTH);
        dispatchRequest(new AuthRequest(authListener));
    }

    private synchronized void setAuthState(AuthState authState) {
        logEvent("New auth state " + authState.name());
        this.authState = authState;
    }

    protected synchronized AuthState getAuthState() {
        return authState;
    }

    /**
     * Empty here; the network receiver calls it when connectivity comes back, and subclasses can
     * override it.
     */
    protected void onNetworkAvailable() {

    }

    /**
     * Empty here, so losing the network neither closes the connection nor fails requests in this
     * class.
     */
    protected void onNetworkUnavailable() {

    }

    private synchronized void setConnectionState(ConnectionState state) {
        logEvent("New connection state " + state.name());
        this.connectionState = state;
    }

    private synchronized ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Открытие соединения при необходимости
     * Вызывается при добавлении нового запроса
     */
    protected synchronized void openConnection() {
        // Example: closeConnection is followed at once by addRequest. The state is PENDING_CLOSE,
        // so isConnectionClosed is true and isReopenWaiting is set. When the CLOSED status
        // arrives, onConnectionClosed opens the connection again.
        logEvent("Try open connection");
        // PENDING_CLOSE counts as closed, but a connection that is still closing is reopened only
        // once its CLOSED status has come, so that status cannot end the new connection.
        // Once a failure with a server response has set AUTH_FAIL, opening is refused until the
        // next login.
        if (isCommunicating() && isNetworkExists() && isUserLoginExists() &&
                isConnectionClosed() && getAuthState() != AuthState.AUTH_FAIL) {
            if (getConnectionState() == ConnectionState.PENDING_CLOSE) {
                isReopenWaiting = true;
                return;
            }
            logEvent("Opening connection");
            // While PENDING_OPEN, isConnectionClosed is false, so further requests do not call
            // connect again.
            setConnectionState(ConnectionState.PENDING_OPEN);
            network.connect();
        }
    }

    /**
     * Закрытие соединения при необходимости
     * Вызывается при остановки контроллера или логаут пользователя
     */
    protected synchronized void closeConnection() {
        // Does nothing to the network when the state is already CLOSED or PENDING_CLOSE, so
        // repeated logouts or auth failures close only once.
        logEvent("Try close connection");
        // A close cancels a reopen that waits for the CLOSED status.
        isReopenWaiting = false;
        if (!isConnectionClosed()) {
            logEvent("Closing connection");
            // From this point isConnectionClosed is true, even though the CLOSED status has not
            // come yet. The auth ends with the connection, so requests added meanwhile are parked.
            setConnectionState(ConnectionState.PENDING_CLOSE);
            if (getAuthState() == AuthState.AUTH_SUCCESS) {
                setAuthState(AuthState.NOT_AUTH);
            }
            // The requests are not failed here; that happens when the CLOSED status reaches
            // onConnectionClosed.
            network.close();
        }
        logEvent("Try close connection closed");
    }

    protected synchronized boolean isConnectionClosed() {
        ConnectionState state = getConnectionState();
        return state == ConnectionState.CLOSED || state == ConnectionState.PENDING_CLOSE;
    }

    /**
     * An OPENED status arriving when this controller did not call connect (state not PENDING_OPEN)
     * is ignored.
     */
    protected synchronized void onConnectionOpened() {
        if (getConnectionState() == ConnectionState.PENDING_OPEN) {
            setConnectionState(ConnectionState.OPENED);
            // The worker threads start before the AuthRequest is queued, and any leftover
            // dispatcher threads are replaced.
            startDispatching();
            authConnection();
        }
    }

    /**
     * Runs for every CLOSED status, including one the server or network causes from OPENED or
     * PENDING_OPEN, and directly from stopCommunication.
     */
    protected synchronized void onConnectionClosed() {
        setConnectionState(ConnectionState.CLOSED);
        // Only a successful auth is reset. AUTH_FAIL survives a close and keeps openConnection
        // refusing until the next login.
        if (getAuthState() == AuthState.AUTH_SUCCESS) {
            setAuthState(AuthState.NOT_AUTH);
        }
        stopDispatching();
        // A reopen that waited for this status starts now, and the parked requests are kept for
        // the new connection.
        List<Request<?>> parked = new ArrayList<>();
        // If openConnection is refused (stopped, no network, logged out or AUTH_FAIL), the state
        // stays CLOSED and the parked requests are failed along with the rest.
        if (isReopenWaiting) {
            isReopenWaiting = false;
            openConnection();
            if (!isConnectionClosed()) {
                parked.addAll(mAuthWaitingRequests);
                mAuthWaitingRequests.clear();
            }
        }
        // Errors are delivered before the queues are cleared, so every other queued, sent or
        // parked request is answered with NetworkError.
        deliverErrorsAll(new NetworkError());
        clearAllQueues();
        mAuthWaitingRequests.addAll(parked);
    }

    /**
     * addRequest is synchronized on the same monitor, so no request can be parked between the copy
     * into the dispatch queue and the clear.
     */
    protected synchronized void onAuthSuccess() {
        setAuthState(AuthState.AUTH_SUCCESS);
        dispatchRequests(mAuthWaitingRequests);
        mAuthWaitingRequests.clear();
    }

    /**
     * The AuthRequest's own error path ends here. Every queued, sent and parked request gets the
     * same error, and the queues are emptied before the connection is closed.
     */
    protected synchronized void onAuthFail(BoxError error) {
        // A failure that carries a server response holds until the next login (AUTH_FAIL). Without
        // one the state returns to NOT_AUTH, so a later addRequest can retry.
        if (error.rawResponse != null) {
            setAuthState(AuthState.AUTH_FAIL);
        }
        else {
            setAuthState(AuthState.NOT_AUTH);
        }
        deliverErrorsAll(error);
        clearAllQueues();
        closeConnection();
    }


    /**
     * Есть ли сеть
     */
    protected boolean isNetworkExists() {
        // Live query through NetworkUtils, used by addRequest, openConnection and the receiver.
        return NetworkUtils.isConnected(context);
    }

    /**
     * Does not open the connection; the next addRequest does that, because it is the one that
     * calls openConnection.
     */
    protected synchronized void onUserLogin() {
        // A new login may bring a new token, so a failed auth is tried again.
        if (getAuthState() == AuthState.AUTH_FAIL) {
            setAuthState(AuthState.NOT_AUTH);
        }
    }

    /**
     * Covers every login state other than LOGIN. The pending requests are failed with NetworkError
     * once the CLOSED status arrives.
     */
    protected synchronized void onUserLogout() {
        closeConnection();
    }


    private void deliverIllegalStateError(Request<?> request) {
        deliverError(request, new ControllerIllegalStateError());
    }

    private void deliverNetworkError(Request<?> request) {
        deliverError(request, new NetworkError());
    }

    private void deliverAuthError(Request<?> request, AuthError error) {
        deliverError(request, error);
    }

    /**
     * All error paths end here: the error is wrapped as a failed Response and posted through the
     * shared delivery.
     */
    private void deliverError(Request<?> request, BoxError error) {
        logEvent("Deliver error " + error.getClass().getSimpleName() + " to request " + request.getClass().getSimpleName());
        Response<?> response = Response.error(error);
        mDelivery.postResponse(request, response);
    }

    private void dispatchRequest(Request<?> request) {
        // Non-blocking: the deque is unbounded, and the dispatcher thread picks the request up.
        mDispatchingQueue.add(request);
    }

    private void dispatchRequests(List<Request<?>> requests) {
        mDispatchingQueue.addAll(requests);
    }

    /**
     * Запуск диспатчера
     */
    private synchronized void startDispatching() {
        // Calling it while already started quits the old threads before new ones are made.
        logEvent("start started = " + mDispatchStarted);
        if (mDispatchStarted) {
            stopDispatching();
        }

        logEvent("Starting dispatch");
        // A fresh decoder is made on each start, and the dispatcher and verificator share it
        // together with the answer-waiting list.
        mDecoder = new ExecutorDecoder();
        mDecoder.start();

        requestDispatcher = new RequestDispatcher(
                mDispatchingQueue,
                mAnswerWaitingRequests,
                network,
                mDecoder,
                mDelivery);
        requestDispatcher.start();
        requestVerificator = new StatusVerificator(mAnswerWaitingRequests, mDecoder, mDelivery);
        requestVerificator.start();
        mDispatchStarted = true;
    }

    /**
     * Остановка диспатчера
     */
    private synchronized void stopDispatching() {
        logEvent("Stop dispatching");
        // The flag keeps a second stop from quitting the threads again. The queues are left as
        // they are; onConnectionClosed clears them after delivering errors.
        if (mDispatchStarted) {
            if (requestDispatcher != null) {
                requestDispatcher.quit();
            }

            if (mDecoder != null) {
                mDecoder.quit();
            }

            if (requestVerificator != null) {
                requestVerificator.quit();
            }
            logEvent("stop started = " + mDispatchStarted);

            mDispatchStarted = false;
        }
    }


    /**
     * Order of answers: still queued, then sent and waiting, then parked. It runs before
     * clearAllQueues in both callers, so no request is dropped without a reply.
     */
    private void deliverErrorsAll(BoxError error) {
        for (Request<?> request : mDispatchingQueue) {
            deliverError(request, error);
        }
        for (Request<?> request : mAnswerWaitingRequests) {
            deliverError(request, error);
        }
        for (Request<?> request : mAuthWaitingRequests) {
            deliverError(request, error);
        }
    }

    private void clearAllQueues() {
        logEvent("Clear all queues");
        // Clearing all three lists here leaves nothing for the next connection except the requests
        // onConnectionClosed adds back afterwards.
        mDispatchingQueue.clear();
        mAnswerWaitingRequests.clear();
        mAuthWaitingRequests.clear();
    }


    protected void logEvent(String message) {
        Log.d(TAG, TAG + " : " + message);
    }

    /**
     * Прослушиватель состояния сети
     */
    private final BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Compared with the cached value, so repeated broadcasts with the same connectivity do
            // not call the hooks again.
            boolean networkState = isNetworkExists();
            if (isNetworkExists != networkState) {
                isNetworkExists = networkState;
                if (isNetworkExists) {
                    onNetworkAvailable();
                }
                else {
                    onNetworkUnavailable();
                }
            }
        }

    };


    private final ConnectionStatusListener connectionStatusListener = new ConnectionStatusListener() {

        @Override
        public void onConnectionStatusChanged(ConnectionStatus status) {
            logEvent("Connection status changed " + status.name());
            // Statuses other than OPENED and CLOSED are ignored.
            switch (status) {
                case OPENED:
                    onConnectionOpened();
                    break;
                case CLOSED:
                    onConnectionClosed();
                    break;
            }
        }
    };


    private final Request.Listener<BaseAnswer> authListener = new Request.Listener<BaseAnswer>() {
        @Override
        public void onResponse(BaseAnswer response) {
            // Any answer to the AuthRequest counts as success; the answer itself is only logged.
            logEvent("Auth response " + GsonParser.toString(response));
            onAuthSuccess();
        }

        @Override
        public void onError(BoxError error) {
            onAuthFail(error);
        }
    };

    private final LoginObserver loginObserver = new LoginObserver() {
        @Override
        public void updateLoginState(LoginState loginState) {
            logEvent("Update login state " + loginState.name());
            // Every state other than LOGIN is treated as a logout.
            switch (loginState) {
                case LOGIN:
                    onUserLogin();
                    break;
                default:
                    onUserLogout();
                    break;
            }

        }
    };

    /**
     * Типы соединения
     */
    protected enum ConnectionState {
        /**
         * PENDING_CLOSE lasts from closeConnection until the CLOSED status; during it
         * isConnectionClosed is already true.
         */
        CLOSED, PENDING_CLOSE, OPENED, PENDING_OPEN
    }

    /**
     * Состояние авторизации на сервере
     */
    protected enum AuthState {
        /**
         * AUTH_FAIL is left only through onUserLogin; a close resets only AUTH_SUCCESS.
         */
        NOT_AUTH, PENDING_AUTH, AUTH_SUCCESS, AUTH_FAIL
    }

}
