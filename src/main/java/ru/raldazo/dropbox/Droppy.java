/*
 * Queues files for upload and sends them one after another through a single controller. sendFile
 * wraps a file in a task and starts next only when no upload is in flight. next polls a task, asks
 * the server with FileRequest how much it holds, and either finishes, reports an error, or streams
 * the remainder with FileSendRequest from that offset. Every outcome goes through finish, which
 * tells the task's listener and then calls next, so the queue drains one file at a time. All
 * changes to the queue and current happen in synchronized methods.
 */
package ru.raldazo.dropbox;

import android.content.Context;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

import ru.raldazo.dropbox.errors.FileNotExistError;
import ru.raldazo.dropbox.models.answer.FileReceivedAnswer;
import ru.raldazo.dropbox.models.answer.FileRequestAnswer;
import ru.raldazo.dropbox.models.request.FileRequestModel;
import ru.raldazo.dropbox.requests.FileRequest;
import ru.raldazo.dropbox.requests.FileSendRequest;
import ru.raldazo.dropbox.source.DataSource;
import ru.raldazo.dropbox.source.SourceFactory;
import ru.raldazo.socketcore.ControllerType;
import ru.raldazo.socketcore.CoreManager;
import ru.raldazo.socketcore.ErrorMessages;
import ru.raldazo.socketcore.ErrorRecognizer;
import ru.raldazo.socketcore.RequestController;
import ru.raldazo.socketcore.base.requests.Request;
import ru.raldazo.socketcore.core.StatusListener;
import ru.raldazo.socketcore.error.BoxError;

/**
 * Sends files to the upload server over one controller. Each file is announced with FileRequest,
 * the server answers with the position it already holds, and FileSendRequest streams the rest.
 * File answers are matched by command only, so files go one at a time in the order given.
 */
public class Droppy {
    /**
     * Replaced by every initialize call; getInstance returns null before the first one.
     */
    private static Droppy instance;
    private final RequestController controller;
    /**
     * Tasks waiting behind current, in the order sendFile was called.
     */
    private final Queue<FileUploadTask> tasks = new LinkedList<>();
    /**
     * Non-null while a file is being announced or streamed; null means the next sendFile starts at
     * once.
     */
    private FileUploadTask current;

    private Droppy(RequestController controller) {
        this.controller = controller;
        // Communication starts as soon as the instance exists, before any file is queued.
        controller.startCommunication();
    }

    /**
     * Each call starts a new controller for the url; later files go through it.
     */
    public static synchronized void initialize(Context context, String url, ControllerType type) {
        CoreManager.initialize(context);
        SourceFactory.initialize(context);
        // The previous instance and its queue are dropped; tasks already queued there stay with
        // that controller.
        instance = new Droppy(CoreManager.getInstance().newController(url, type));
    }

    public static synchronized Droppy getInstance() {
        return instance;
    }

    public synchronized void sendFile(File file, StatusListener statusListener, Request.Listener<FileReceivedAnswer> listener) {
        // A missing file is reported to the listener right away and nothing is queued or sent.
        if (!file.exists()) {
            listener.onError(new FileNotExistError());
            return;
        }
        tasks.add(new FileUploadTask(SourceFactory.getInstance().getDataFromFile(file), statusListener, listener));
        // When an upload is in flight the task just waits; finish will reach it through next.
        if (current == null) {
            next();
        }
    }

    private synchronized void next() {
        // An empty queue leaves current null, which lets the next sendFile start the loop again.
        current = tasks.poll();
        if (current == null) {
            return;
        }
        // Kept in a final local so the callbacks finish this task even after current moves on.
        final FileUploadTask task = current;
        final DataSource source = task.getDataSource();
        FileRequestModel model = new FileRequestModel(source.getName(), source.getLastModified(), source.getSize());
        controller.addRequest(new FileRequest(model, new Request.Listener<FileRequestAnswer>() {
            @Override
            public void onResponse(FileRequestAnswer answer) {
                if (!ErrorRecognizer.isSuccess(answer)) {
                    finish(task, null, new BoxError(ErrorMessages.getMessage(answer.getCode())));
                } else if (answer.getPosition() >= source.getSize()) {
                    finish(task, answer, null);
                } else {
                    // The send request streams from this offset, resuming where the server
                    // stopped.
                    task.setFileUploadOffset(answer.getPosition());
                    controller.addRequest(new FileSendRequest(task, new Request.Listener<FileReceivedAnswer>() {
                        @Override
                        public void onResponse(FileReceivedAnswer answer) {
                            finish(task, answer, ErrorRecognizer.isSuccess(answer) ? null
                                    : new BoxError(ErrorMessages.getMessage(answer.getCode())));
                        }

                        @Override
                        public void onError(BoxError error) {
                            finish(task, null, error);
                        }
                    }));
                }
            }

            @Override
            public void onError(BoxError error) {
                finish(task, null, error);
            }
        }));
    }

    /**
     * Both success and error call next, so one failed file does not stop the ones queued after it.
     */
    private synchronized void finish(FileUploadTask task, FileReceivedAnswer answer, BoxError error) {
        if (error == null) {
            // The task is marked complete only on success.
            task.setCompleted();
            task.getCompleteUploadListener().onResponse(answer);
        } else {
            task.getCompleteUploadListener().onError(error);
        }
        next();
    }
}
