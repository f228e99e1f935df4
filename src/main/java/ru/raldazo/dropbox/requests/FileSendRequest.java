/*
 * Sends the bytes of an upload task instead of a model body. The base request gets a null model.
 * sendRequest passes the connection a DataContainer built from the task's input stream, total size
 * and current offset, and hands it the task's status listener for progress. Replies are parsed as
 * FileReceivedAnswer under the id file_transfer.
 */
package ru.raldazo.dropbox.requests;

import java.io.FileNotFoundException;

import ru.raldazo.dropbox.FileUploadTask;
import ru.raldazo.dropbox.models.answer.FileReceivedAnswer;
import ru.raldazo.socketcore.base.requests.ListenRequest;
import ru.raldazo.socketcore.base.requests.Request;
import ru.raldazo.socketcore.core.Connection;
import ru.raldazo.socketcore.core.DataContainer;

public class FileSendRequest extends ListenRequest<FileReceivedAnswer> {
    private final FileUploadTask fileUploadTask;

    public FileSendRequest(FileUploadTask fileUploadTask, Request.Listener<FileReceivedAnswer> listener) {
        super(null, listener);
        this.fileUploadTask = fileUploadTask;
    }

    @Override
    protected Class<FileReceivedAnswer> getResponseClass() {
        return FileReceivedAnswer.class;
    }

    @Override
    public String getRequestId() {
      return "file_transfer";
    }

    @Override
    public void sendRequest(Connection connection) throws Exception {
        // The container is built at send time, so it uses whatever offset the task holds at that
        // moment, for example one set by the caller after a partial upload.
        DataContainer dataContainer = getData();
        connection.sendData(dataContainer, fileUploadTask.getUploadStatusListener());
    }

    /**
     * Calls getInputStream on each build; a FileNotFoundException passes out through sendRequest
     * to its caller.
     */
    DataContainer getData() throws FileNotFoundException {
        return new DataContainer(
                fileUploadTask.getDataSource().getInputStream(),
                fileUploadTask.getDataSource().getSize(),
                fileUploadTask.getFileUploadOffset()
        );
    }

    @Override
    public Request.Type getType() {
        return Request.Type.SIMPLE;
    }
}
