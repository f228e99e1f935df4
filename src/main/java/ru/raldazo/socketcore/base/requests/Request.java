package ru.raldazo.socketcore.base.requests;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.concurrent.atomic.AtomicLong;

import ru.raldazo.socketcore.QueueController;
import ru.raldazo.socketcore.RawResponse;
import ru.raldazo.socketcore.Response;
import ru.raldazo.socketcore.base.models.BaseModel;
import ru.raldazo.socketcore.core.Connection;
import ru.raldazo.socketcore.error.BoxError;
import ru.raldazo.socketcore.error.ParseError;

/**
 * Модель одного запроса через сокеты
 */

public abstract class Request<T> {


    public interface Listener<T> {
        void onResponse(T response);

        void onError(BoxError error);
    }

    public enum Type {
        EXTENDED,
        SIMPLE
    }

    private Gson gson;
    private BaseModel stringBody;
    /**
     * Время отправки
     */
    private AtomicLong mSendTime;
    /**
     * Для синхронизации работы с mSendTime
     */
    private final Object sendLock;
    /**
     * Флаг отмены запроса
     */
    private volatile boolean mCancelled;
    /**
     * Флаг того, что обработчики запроса успешно вызвались
     */
    private volatile boolean delivered;

    /**
     * stringBody may be null. That makes the request EXTENDED and body-less.
     */
    protected <E extends BaseModel> Request(E stringBody) {
        gson = new Gson();
        mSendTime = null;
        sendLock = new Object();
        mCancelled = false;
        delivered = false;

        this.stringBody = stringBody;
    }

    /* abstract methods */

    /**
     * Возвращает класс для десериализации ответа
     *
     * @return Klass
     */
    protected abstract Class<T> getResponseClass();

    /**
     * Парсит сырой ответ в обработанный ответ.
     * Запрос может переопределить обработку ответа.
     *
     * @param response Сырой ответ с сервера
     * @return Обработанный ответ.
     */
    public Response<T> parseResponse(RawResponse response) {
        // Gson parse exceptions are not caught here and reach the caller.
        return Response.success(gson.fromJson(response.body, getResponseClass()));
    }

    public abstract void deliverResponse(T response);

    public abstract void deliverError(BoxError error);

    /**
     * Метод который проверяет, является ли полученный ответ ответом на этот запрос.
     * Для запросов с телом сравниваются номер и cmd, для запросов без тела - только cmd.
     *
     * @param response Сырой ответ с сервера
     * @return является или не является.
     */
    public boolean isResponseOwner(RawResponse response) {
        if (stringBody == null) { //Запросы без тела сравниваются только по cmd
            return response.responseCmd.equals(getRequestId());
        }
        // num is compared with equals, so large Long values still match.
        return response.responseNumber.equals(stringBody.getNumber())
                && response.responseCmd.equals(stringBody.getCmd());
    }

    /**
     * Помечает запрос как отмененный.
     */
    public void cancel() {
        mCancelled = true;
    }

    /**
     * delivered is set before cancelled, so any thread that sees cancelled also sees delivered.
     */
    public void finish() {
        setDelivered();
        cancel();
    }

    /**
     * Проверяет, были ли вызваны обработчики запроса
     *
     * @return Флаг доставки.
     */
    public boolean isDelivered() {
        return delivered;
    }

    /**
     * Помечает запрос, что он успешно обработался
     */
    private void setDelivered() {
        delivered = true;
    }

    /**
     * Проверяет, было ли запрошена отмена.
     *
     * @return Флаг отмены.
     */
    public boolean isCancelled() {
        return mCancelled;
    }

    /* getter methods */


    public Type getType() {
        // A null body means EXTENDED. setSent and sendRequest both depend on this.
        return stringBody == null ? Type.EXTENDED : Type.SIMPLE;
    }

    public String getBody() throws ParseError {

        try {
            return stringBody == null ? null : gson.toJson(stringBody);
        } catch(OutOfMemoryError oom) {
            throw new ParseError(oom);
        }
    }

    /**
     * Возвращает время последней отправки запроса или текущее время, если запрос не отправлялся
     *
     * @return Время прошлой отправки или текущее
     */
    public long getSendTime() {
        synchronized (sendLock) {
            // An unsent request reports the current time, so the time elapsed since sending reads
            // as 0.
            return mSendTime == null ? System.currentTimeMillis() : mSendTime.get();
        }
    }

    /* auxiliary methods */

    public void setSent() {
        // EXTENDED requests never record a send time.
        if (getType() != Request.Type.EXTENDED) {
            // Записывает время отправки, если запрос не инлайновый.
            long sendTime = System.currentTimeMillis();
            // Creation and update happen under sendLock, the same lock getSendTime reads under.
            synchronized (sendLock) {
                if (mSendTime == null) {
                    mSendTime = new AtomicLong(sendTime);
                } else {
                    mSendTime.set(sendTime);
                }
            }
        }
    }

    public abstract String getRequestId();

    public void sendRequest(Connection connection) throws Exception {
        String data = getBody();
        // A null or empty body sends nothing, so body-less requests never write to the socket.
        if (!TextUtils.isEmpty(data)) {
            connection.sendData(data);
            Log.d(QueueController.TAG, "Send " + data);
        }
    }
}
