/*
 * Sends a LocationListEntity under the id geo, the same type the event carries. Replies are parsed
 * into a LocationAnswer with a result list of BaseAnswer entries.
 */
package ru.raldazo.dropbox.requests;

import ru.raldazo.dropbox.models.answer.LocationAnswer;
import ru.raldazo.dropbox.models.request.LocationListEntity;
import ru.raldazo.socketcore.base.requests.ListenRequest;
import ru.raldazo.socketcore.base.requests.Request;

/**
 * Requests for send location data to server.
 */
public final class SendLocationRequest extends ListenRequest<LocationAnswer> {

    public SendLocationRequest(LocationListEntity stringBody, Request.Listener<LocationAnswer> listener) {
        super(stringBody, listener);
    }

    @Override
    protected Class<LocationAnswer> getResponseClass() {
        return LocationAnswer.class;
    }

    @Override
    public String getRequestId() {
        return "geo";
    }
}
