/*
 * Maps the server's answer for a received file. Gson fills the name, UUID and URL from the keys
 * file, uuid and url, and the getters expose them without setters.
 */
package ru.raldazo.dropbox.models.answer;

import com.google.gson.annotations.SerializedName;

import ru.raldazo.dropbox.JsonKeys;
import ru.raldazo.socketcore.base.models.BaseAnswer;

/**
 * Ответ от сервера на комманду отправки данных.
 */
public class FileReceivedAnswer extends BaseAnswer {
    @SerializedName(JsonKeys.FILE)
    private String fileName;
    /**
     * Holds null when the reply has no uuid key.
     */
    @SerializedName(JsonKeys.UUID)
    private String fileUid;
    @SerializedName(JsonKeys.URL)
    private String fileUrl;

    public String getFileName() {
        return fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileUid() {
        return fileUid;
    }
}
