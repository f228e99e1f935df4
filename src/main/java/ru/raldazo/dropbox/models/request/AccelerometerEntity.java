/*
 * Gson writes the three axis values under x, y and z and the reading time under the JsonKeys.TIME
 * key; the constructor sets all four fields.
 */
package ru.raldazo.dropbox.models.request;

import com.google.gson.annotations.SerializedName;

import ru.raldazo.dropbox.JsonKeys;

/**
 * One accelerometer reading as sent inside AccelerometerData.
 */
public class AccelerometerEntity {
    @SerializedName("x")
    private float x;
    @SerializedName("y")
    private float y;
    @SerializedName("z")
    private float z;
    @SerializedName(JsonKeys.TIME)
    private long time;

    public AccelerometerEntity(float x, float y, float z, long time) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.time = time;
    }
}
