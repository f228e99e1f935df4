/*
 * Builds the body for the file command: a file name, time and size, sent under the keys file, time
 * and size.
 */
package ru.raldazo.dropbox.models.request;

import com.google.gson.annotations.SerializedName;

import ru.raldazo.dropbox.JsonKeys;
import ru.raldazo.socketcore.base.models.BaseModel;

public class FileRequestModel extends BaseModel {
    @SerializedName(JsonKeys.FILE)
    private String fileName;
    @SerializedName(JsonKeys.TIME)
    private Long timestamp;
    @SerializedName(JsonKeys.SIZE)
    private Long size;

    public FileRequestModel(String fileName, Long timestamp, Long size) {
        super("file");
        this.fileName = fileName;
        this.timestamp = timestamp;
        this.size = size;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Unboxes the stored Long, so a null timestamp throws NullPointerException here; getSize
     * behaves the same for a null size.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public long getSize() {
        return size;
    }
}
