/*
 * Body for a track command with an optional time. The one-argument constructor leaves time null.
 * Without an annotation, Gson names the key time.
 */
package ru.raldazo.dropbox.models.request;

import ru.raldazo.socketcore.base.models.BaseModel;

public class TrackEventModel extends BaseModel {
    private final Long time;

    public TrackEventModel(String cmd) {
        super(cmd);
        time = null;
    }

    public TrackEventModel(String cmd, Long time) {
        super(cmd);
        this.time = time;
    }

    public Long getTime() {
        return time;
    }
}
