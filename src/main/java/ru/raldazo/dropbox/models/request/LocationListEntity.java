/*
 * Wraps a list of LocationEntity fixes in an event whose type is geo; SendLocationRequest sends
 * it.
 */
package ru.raldazo.dropbox.models.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Data send to server.
 */
public class LocationListEntity extends Event {
    /**
     * Uses the literal key data rather than JsonKeys.DATA; both spell the same key.
     */
    @SerializedName("data")
    private final List<LocationEntity> data;


    public LocationListEntity() {
        super("geo");
        data = new ArrayList<LocationEntity>();
    }

    /**
     * Keeps the given list itself, so addLocation and addAll write into the caller's list.
     */
    public LocationListEntity(List<LocationEntity> entities) {
        super("geo");
        data = entities;
    }

    public boolean addLocation(LocationEntity location) {
        return data.add(location);
    }

    public boolean addAll(List<LocationEntity> entities) {
        return data.addAll(entities);
    }
}
