/*
 * Adds a position and a chunk value, read from the keys position and chunk, to the file answer;
 * FileRequest parses its replies into this type.
 */
package ru.raldazo.dropbox.models.answer;

import com.google.gson.annotations.SerializedName;

import ru.raldazo.dropbox.JsonKeys;

public class FileRequestAnswer extends FileReceivedAnswer{

    /**
     * A primitive, so it stays 0 when the key is absent.
     */
    @SerializedName(JsonKeys.POSITION)
    private long position;
    @SerializedName(JsonKeys.CHUNK)
    private long chunk;

    public long getPosition(){
        return position;
    }

    public long getChunk() {
        return chunk;
    }
}
