/*
 * Sends an AccelerometerData event and parses the reply as AccelerometerAnswer, which inherits
 * LocationAnswer's result list.
 */
package ru.raldazo.dropbox.requests;

import ru.raldazo.dropbox.models.answer.AccelerometerAnswer;
import ru.raldazo.dropbox.models.request.AccelerometerData;
import ru.raldazo.socketcore.base.requests.ListenRequest;
import ru.raldazo.socketcore.base.requests.Request;

public class SendAccelerometerRequest extends ListenRequest<AccelerometerAnswer> {
    public SendAccelerometerRequest(AccelerometerData data, Request.Listener<AccelerometerAnswer> listener) {
        super(data, listener);
    }

    @Override
    protected Class<AccelerometerAnswer> getResponseClass() {
        return AccelerometerAnswer.class;
    }

    @Override
    public String getRequestId() {
        return null;
    }
}
