/*
 * Maps a server reply whose result key holds a list of BaseAnswer entries.
 */
package ru.raldazo.dropbox.models.answer;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.raldazo.dropbox.JsonKeys;
import ru.raldazo.socketcore.base.models.BaseAnswer;

public class LocationAnswer extends BaseAnswer {
    /**
     * Starts as an empty list, so getResult returns an empty list rather than null when the key is
     * absent.
     */
    @SerializedName(JsonKeys.RESULT)
    private final List<BaseAnswer> result = new ArrayList<BaseAnswer>();

    public List<BaseAnswer> getResult() {
        return result;
    }
}
