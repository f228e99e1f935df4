/*
 * Collects accelerometer readings into an event whose type is accelerometer, ready to send to the
 * server.
 */
package ru.raldazo.dropbox.models.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Data send to server.
 */
public class AccelerometerData extends Event {
    private final List<AccelerometerEntity> data;


    public AccelerometerData() {
        super("accelerometer");
        data = new ArrayList<AccelerometerEntity>();
    }

    /**
     * Keeps the given list itself, so later changes to that list appear in this event, and
     * addEntity writes into it.
     */
    public AccelerometerData(List<AccelerometerEntity> data) {
        super("accelerometer");
        this.data = data;
    }

    /**
     * Returns the list's own add result.
     */
    public boolean addEntity(AccelerometerEntity entity) {
        return data.add(entity);
    }

    public boolean addAll(List<AccelerometerEntity> entities) {
        return data.addAll(entities);
    }
}
