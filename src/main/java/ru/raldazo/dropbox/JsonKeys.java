/*
 * Gathers the JSON key names that the request and answer models pass to @SerializedName, so each
 * key has one spelling shared by the models and the server.
 */
package ru.raldazo.dropbox;

public class JsonKeys {
    public static final String DATA = "data";
    public static final String TERM_ID = "term_id";
    public static final String DATA_SOURCE = "data_source";
    public static final String DATA_STATUS = "data_status";
    public static final String ORIGINAL = "original";
    /**
     * The wire keys are the short forms lat and lon, not the constant names.
     */
    public static final String LATITUDE = "lat";
    public static final String LONGITUDE = "lon";
    public static final String ACCURACY = "accuracy";
    public static final String TIME = "time";
    public static final String ELEVATION = "elevation";
    public static final String SPEED = "speed";
    public static final String DIRECTION = "direction";
    public static final String POSITION = "position";
    public static final String FILE = "file";
    public static final String SIZE = "size";
    public static final String UUID = "uuid";
    public static final String URL = "url";
    public static final String RESULT = "result";
    public static final String GPS = "gps";
    /**
     * POSITION and CHUNK are the keys FileRequestAnswer reads.
     */
    public static final String CHUNK = "chunk";
}
