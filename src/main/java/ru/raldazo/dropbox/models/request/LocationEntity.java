/*
 * Describes one position fix for a geo upload: coordinates, fix time, device identifier,
 * elevation, speed, direction, accuracy, and labels for the fix's source and status. Gson writes
 * each field under a key from JsonKeys or under a literal. Boxed fields left null are left out
 * unless the Gson instance is set to serialize nulls, while primitive fields are always written.
 * The nested classes hold the string values used for the data source and data status labels.
 */
package ru.raldazo.dropbox.models.request;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

import ru.raldazo.dropbox.JsonKeys;

public class LocationEntity {
    /**
     * The two int values for the original field; PROCESSED is 0 and ORIGINAL is 1.
     */
    public static final int PROCESSED = 0;
    public static final int ORIGINAL = 1;

    @SerializedName(JsonKeys.LATITUDE)
    private double latitude;
    @SerializedName(JsonKeys.LONGITUDE)
    private double longitude;
    /**
     * Uses the literal key num instead of a JsonKeys constant, and stays null until setNumber is
     * called.
     */
    @SerializedName("num")
    private Long number;
    @SerializedName(JsonKeys.TIME)
    private long gpsTime;
    /**
     * Filled by the constructor and sent under term_id.
     */
    @SerializedName(JsonKeys.TERM_ID)
    private String imei;
    @SerializedName(JsonKeys.ELEVATION)
    private int elevation;
    @SerializedName(JsonKeys.SPEED)
    private int speed;
    @SerializedName(JsonKeys.DIRECTION)
    private int direction;
    @SerializedName(JsonKeys.DATA_SOURCE)
    private String dataSource;
    @SerializedName(JsonKeys.DATA_STATUS)
    private String dataStatus;
    /**
     * Boxed, so it is left out of the JSON until setOriginal stores a value.
     */
    @SerializedName(JsonKeys.ORIGINAL)
    private Integer original;
    /**
     * Final and set to ORIGINAL, so every entity sends 1 under the gps key, and no setter changes
     * it.
     */
    @SerializedName(JsonKeys.GPS)
    private final int source = ORIGINAL;
    /**
     * Boxed like original, so accuracy is omitted until setAccuracy gives a non-null value.
     */
    @SerializedName(JsonKeys.ACCURACY)
    private Float accuracy;

    /**
     * Fills the identifier from Android's Build.SERIAL; setImei can replace it afterwards.
     */
    public LocationEntity(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        imei = Build.SERIAL;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setNumber(Long number) {
        this.number = number;
    }


    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setGpsTime(long gpsTime) {
        this.gpsTime = gpsTime;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setElevation(int elevation) {
        this.elevation = elevation;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getGpsTime() {
        return gpsTime;
    }

    public String getImei() {
        return imei;
    }

    public int getElevation() {
        return elevation;
    }

    public int getSpeed() {
        return speed;
    }

    public int getDirection() {
        return direction;
    }

    public Long getNumber() {
        return number;
    }

    public int getSource() {
        return source;
    }

    /**
     * String values for setDataSource.
     */
    public static class Source {
        public final static String GPS = "gps";
        public final static String CELL = "cell";
        public final static String WIFI = "wifi";
    }

    /**
     * String values for setDataStatus; INLINE maps to online.
     */
    public static class Stasus {
        public final static String INLINE = "online";
        public final static String ARCHIVE = "archive";
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setDataStatus(String dataStatus) {
        this.dataStatus = dataStatus;
    }

    /**
     * Boxes the int into the nullable field, so the key is written from this call on.
     */
    public void setOriginal(int original) {
        this.original = original;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }
}
