/*
 * Sends the file command body and parses replies as FileRequestAnswer.
 */
package ru.raldazo.dropbox.requests;

import ru.raldazo.dropbox.models.answer.FileRequestAnswer;
import ru.raldazo.socketcore.RawResponse;
import ru.raldazo.socketcore.base.models.BaseModel;
import ru.raldazo.socketcore.base.requests.ListenRequest;
import ru.raldazo.socketcore.base.requests.Request;

public class FileRequest extends ListenRequest<FileRequestAnswer> {
    public <E extends BaseModel> FileRequest(E stringBody, Request.Listener<FileRequestAnswer> listener) {
        super(stringBody, listener);
    }

    @Override
    protected Class<FileRequestAnswer> getResponseClass() {
        return FileRequestAnswer.class;
    }

    @Override
    public boolean isResponseOwner(RawResponse response) {
        // Claims replies whose command is file or file_transfer, the id FileSendRequest uses, so
        // this listener also receives replies tagged for the byte transfer. A null command matches
        // neither.
        return getRequestId().equals(response.responseCmd) || "file_transfer".equals(response.responseCmd);
    }

    @Override
    public String getRequestId() {
       return "file";
    }
}
