/*
 * Sends the track_start command through a TrackEventModel, with or without a time, and parses the
 * reply as a plain BaseAnswer.
 */
package ru.raldazo.dropbox.requests;

import ru.raldazo.dropbox.models.request.TrackEventModel;
import ru.raldazo.socketcore.base.models.BaseAnswer;
import ru.raldazo.socketcore.base.requests.ListenRequest;
import ru.raldazo.socketcore.base.requests.Request;

public class StartTrackRequest extends ListenRequest<BaseAnswer> {
    public StartTrackRequest(Request.Listener<BaseAnswer> listener) {
        super(new TrackEventModel("track_start"), listener);
    }

    /**
     * A null time gives the same body as the one-argument constructor.
     */
    public StartTrackRequest(Long time, Request.Listener<BaseAnswer> listener) {
        super(new TrackEventModel("track_start", time), listener);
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
