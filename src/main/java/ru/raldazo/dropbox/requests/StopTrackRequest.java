/*
 * Sends the track_stop command through a TrackEventModel, with or without a time, and parses the
 * reply as a plain BaseAnswer.
 */
package ru.raldazo.dropbox.requests;

import ru.raldazo.dropbox.models.request.TrackEventModel;
import ru.raldazo.socketcore.base.models.BaseAnswer;
import ru.raldazo.socketcore.base.requests.ListenRequest;
import ru.raldazo.socketcore.base.requests.Request;

public class StopTrackRequest extends ListenRequest<BaseAnswer> {
    public StopTrackRequest(Request.Listener<BaseAnswer> listener) {
        super(new TrackEventModel("track_stop"), listener);
    }

    /**
     * A null time gives the same body as the one-argument constructor.
     */
    public StopTrackRequest(Long time, Request.Listener<BaseAnswer> listener) {
        super(new TrackEventModel("track_stop", time), listener);
    }

    @Override
    protected Class<BaseAnswer> getResponseClass() {
        return BaseAnswer.class;
    }

    @Override
    public String getRequestId() {
        return null;
    }
}
