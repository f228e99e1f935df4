package ru.raldazo.dropbox.models.request;

import ru.raldazo.socketcore.base.models.BaseModel;

/**
 * Body of a dropbox event request; the command names the event.
 */
public class Event extends BaseModel {
    public Event(String cmd) {
        super(cmd);
    }
}
