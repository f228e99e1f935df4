/*
 * Holds the state of one file upload: the data source to read, the listener for transfer status,
 * the listener for the final answer, a completion flag and the byte offset to resume from.
 * FileSendRequest reads the source, the status listener and the offset each time it builds the
 * data it sends. The flag and offset can be written on one thread and read on another.
 */
package ru.raldazo.dropbox;

import java.util.concurrent.atomic.AtomicLong;

import ru.raldazo.dropbox.models.answer.FileReceivedAnswer;
import ru.raldazo.dropbox.source.DataSource;
import ru.raldazo.socketcore.base.requests.Request;
import ru.raldazo.socketcore.core.StatusListener;

public class FileUploadTask {

    /**
     * Volatile, so a setCompleted call on one thread is seen by isCompleted on any other.
     */
    private volatile boolean isCompleted = false;
    private final DataSource dataSource;
    private final StatusListener uploadStatusListener;
    private final Request.Listener<FileReceivedAnswer> completeUploadListener;
    /**
     * Starts at 0, so an upload with no offset set reads the source from its first byte.
     */
    private final AtomicLong fileUploadOffset = new AtomicLong(0);

    public FileUploadTask(
            DataSource dataSource, StatusListener uploadStatusListener,
            Request.Listener<FileReceivedAnswer> completeUploadListener
    ) {
        this.dataSource = dataSource;
        this.uploadStatusListener = uploadStatusListener;
        this.completeUploadListener = completeUploadListener;
    }

    public DataSource getDataSource() {
            return dataSource;
    }

    public StatusListener getUploadStatusListener() {
        return uploadStatusListener;
    }

    public Request.Listener<FileReceivedAnswer> getCompleteUploadListener() {
        return completeUploadListener;
    }

    public void setCompleted() {
        this.isCompleted = true;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setFileUploadOffset(long offset) {
        fileUploadOffset.set(offset);
    }

    public long getFileUploadOffset() {
        return fileUploadOffset.get();
    }


}
