/*
 * Drives a two-step stage submission. onStartCommand stores the case, stage and location from the
 * intent, and prepare, reachable through the binder's getService, runs the ChangeStageTask variant
 * for that case. Step one's result is broadcast locally and shown as a notification; on success,
 * the stage's attached files join UploadManager's queue, the service registers as a listener and
 * resumes the queue. Step two ends on NOTIFY_FINISH or NOTIFY_FAILURE, with a notification opening
 * UploadsActivity and a call to stopSelf. The static currentUploadOperation lets other code ask
 * whether a task is being submitted.
 */
package by.soldalio.ideal.background.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import by.soldalio.ideal.R;
import by.soldalio.ideal.activity.TaskActivity;
import by.soldalio.ideal.activity.UploadsActivity;
import by.soldalio.ideal.background.UploadEntry;
import by.soldalio.ideal.background.UploadListener;
import by.soldalio.ideal.background.UploadManager;
import by.soldalio.ideal.model.dao.Stage;
import by.soldalio.ideal.model.dao.Task;
import by.soldalio.ideal.model.net.AddReportDataEntry;
import by.soldalio.ideal.task.ChangeStageTask;
import by.soldalio.ideal.task.CompleteFreeVisitTaskNew;
import by.soldalio.ideal.task.CompleteStageTask;

import java.io.File;
import java.util.List;

/**
 * Service that completes or updates a stage and then queues the stage's attached files
 * for upload through {@link UploadManager}.
 */

@Deprecated
public class StageCompletionBackgroundService extends Service implements UploadListener {

    public static final String TAG = "DataUploadTag";
    /**
     * Extra keys of the local broadcast with action idealUploadData; STATUS carries
     * STAGE_COMPLETION_SUCCESS (-2) or STAGE_COMPLETION_FAILURE (-1).
     */
    public static final String STATUS = "status";
    public static final String CASE = "case";
    public static final String ERROR = "error";
    public static final int STAGE_COMPLETION_SUCCESS = -2;
    public static final int STAGE_COMPLETION_FAILURE = -1;
    /**
     * Static so it outlives any one service instance: prepare sets it, and it is cleared on
     * step-one error and in onDestroy.
     */
    private static Task currentUploadOperation;

    /**
     * Fixed notification id for step two, so each new upload result replaces the previous one.
     */
    public static final int UPLOAD_COMPLETION_OPERATION_ID = 101;

    /**
     * Incremented for every step-one notification, giving ids 1, 2, 3 and so on, so those
     * notifications stack rather than replace each other.
     */
    private static int dataUploadTaskCounter = 0;

    private IBinder binder = new ServiceBinder();

    private TaskActivity.Action uploadCase;
    private Stage stage;
    private Location location;
    private ChangeStageTask uploadTask;
    private ChangeStageTask.OnCallbackHandler uploadTaskHandler = new ChangeStageTask.OnCallbackHandler() {
        // Step one failed: report it, clear the static marker and stop; no uploads are queued.
        @Override
        public void onError(Exception e) {
            notifyStepOneResult(false, e);
            resetCurrentUploadOperation();
            stopSelf();
        }

        // Step one succeeded. Files from createFileUploadDataEntry go straight into the manager's
        // live list with anketa id 0, so they are persisted only when the manager next saves. If
        // sends are already running, resume does nothing and clearList starts these AWAITING
        // entries later; if the queue is empty, resume sends NOTIFY_FINISH at once and step two
        // completes synchronously.
        @Override
        public void onFinish() {
            try {
                notifyStepOneResult(true);

                AddReportDataEntry entry = uploadTask.createFileUploadDataEntry(stage);
                List<UploadEntry> queue = UploadManager.getInstance().getUploads();
                for (File file : entry.getAttachFiles())
                    queue.add(new UploadEntry(file.getPath(), 0));

                Log.i(TAG, "Created upload queue with size " + queue.size());

                UploadManager manager = UploadManager.getInstance();
                manager.addListener(StageCompletionBackgroundService.this);
                manager.resume();

            } catch (Exception e) {
                // Any failure here, such as the manager not being initialized, sends a second,
                // failing step-one result after the success already sent.
                e.printStackTrace();
                notifyStepOneResult(false, e);
                stopSelf();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // prepare reads these fields, so it must run after onStartCommand. A sticky restart
        // delivers no intent and leaves them as they are.
        if (intent != null) {
            uploadCase = (TaskActivity.Action) intent.getSerializableExtra("uploadCase");
            stage = (Stage) intent.getSerializableExtra("stage");
            location = intent.getParcelableExtra("location");
        }

        return Service.START_STICKY;
    }

    /**
     * Records the stage's task as the running operation before choosing the task class:
     * COMPLETE_STAGE uses CompleteStageTask, UPDATE_STAGE uses ChangeStageTask itself, and
     * COMPLETE_FREE_TASK uses CompleteFreeVisitTaskNew. All of them share uploadTaskHandler.
     */
    public void prepare() {
        Log.i(TAG, "Token exists, continue");
        currentUploadOperation = stage.getTask();
        /*
         * Choose the case of stage completion.
         * Delegate uploads and data processing to corresponding handlers and operations.
         */
        switch (uploadCase) {
            case COMPLETE_STAGE:
                uploadTask = new CompleteStageTask(this, uploadTaskHandler, location);
                break;
            case UPDATE_STAGE:
                uploadTask = new ChangeStageTask(this, uploadTaskHandler, location);
                break;
            case COMPLETE_FREE_TASK:
                uploadTask = new CompleteFreeVisitTaskNew(this, uploadTaskHandler, location);
                break;
        }
        Log.i(TAG, "Created upload task: " + uploadTask.getClass().getSimpleName());
        uploadTask.executeAsyncTask(stage);
    }

    /**
     * Unregisters from the manager so later queue events no longer reach this instance;
     * getInstance must not be null here.
     */
    @Override
    public void onDestroy() {
        resetCurrentUploadOperation();
        Log.w(TAG, "Upload service is being destroyed");
        UploadManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    private void notifyStepOneResult(boolean isSuccess) {
        notifyStepOneResult(isSuccess, null);
    }

    /**
     * Sends the STATUS, CASE and ERROR broadcast, then posts a notification whose text depends on
     * case, outcome and whether the shop address could be read; any exception while reading it
     * falls back to the address-free string. Example: UPDATE_STAGE failing with an address uses
     * task_datil_dialog_update_stage_fail_addr formatted with that address.
     */
    private void notifyStepOneResult(boolean isSuccess, Exception error) {
        Log.w(TAG, "Notify stage completion result: " + (isSuccess ? "success!" : "failure :("));

        Intent intent = new Intent();
        intent.putExtra(STATUS, isSuccess ? STAGE_COMPLETION_SUCCESS : STAGE_COMPLETION_FAILURE);
        intent.putExtra(CASE, uploadCase);
        if (error != null)
            intent.putExtra(ERROR, error.getMessage());
        intent.setAction("idealUploadData");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        Notification.Builder builder = new Notification.Builder(StageCompletionBackgroundService.this);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

        String shopAddress = null;
        try {
            shopAddress = stage.getShop().getAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String notificationText = null;
        switch (uploadCase) {
            case UPDATE_STAGE:
                if (isSuccess) {
                    if (shopAddress != null) {
                        notificationText = String.format(getString(R.string.task_datil_dialog_stage_updated_addr), shopAddress);
                    } else {
                        notificationText = getString(R.string.task_datil_dialog_stage_updated);
                    }
                } else {
                    if (shopAddress != null) {
                        notificationText = String.format(getString(R.string.task_datil_dialog_update_stage_fail_addr), shopAddress);
                    } else {
                        notificationText = getString(R.string.task_datil_dialog_update_stage_fail);
                    }
                }
                break;
            case COMPLETE_STAGE:
            case COMPLETE_FREE_TASK:
                if (isSuccess) {
                    if (shopAddress != null) {
                        notificationText = String.format(getString(R.string.task_datil_dialog_stage_completed_addr), shopAddress);
                    } else {
                        notificationText = getString(R.string.task_datil_dialog_stage_completed);
                    }
                } else {
                    if (shopAddress != null) {
                        notificationText = String.format(getString(R.string.task_datil_dialog_complete_stage_fail_addr), shopAddress);
                    } else {
                        notificationText = getString(R.string.task_datil_dialog_complete_stage_fail);
                    }
                }
                break;
        }
        builder.setContentText(notificationText);
        builder.setTicker(notificationText);
        builder.setContentTitle(getResources().getString(R.string.app_name));
        builder.setAutoCancel(true);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(getCurrentTaskId(), builder.build());
    }

    /**
     * Shows the upload outcome with UploadsActivity as the tap target, then calls stopSelf;
     * onDestroy, once it runs, unregisters the listener.
     */
    private void notifyStepTwoResult(boolean isUploadSuccess) {
        Notification.Builder builder = new Notification.Builder(StageCompletionBackgroundService.this);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

        try {
            stage.getShop().getAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String notificationText = isUploadSuccess ? getString(R.string.upload_completed) : getString(R.string.upload_failed);

        builder.setContentText(notificationText);
        builder.setTicker(notificationText);
        builder.setContentTitle(getResources().getString(R.string.app_name));
        builder.setAutoCancel(true);

        Intent pIntent = new Intent(this, UploadsActivity.class);
        // FLAG_ONE_SHOT lets the pending intent fire only once.
        PendingIntent pi = PendingIntent.getActivity(this, 0, pIntent, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pi);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(UPLOAD_COMPLETION_OPERATION_ID, builder.build());

        stopSelf();
    }

    private int getCurrentTaskId() {
        return ++dataUploadTaskCounter;
    }

    public static Task getCurrentUploadOperation() {
        return currentUploadOperation;
    }

    public static void resetCurrentUploadOperation() {
        currentUploadOperation = null;
    }

    /**
     * Compares by getId rather than by object identity.
     */
    public static boolean isUploadOperationRunning(Task currentTask) {
        return currentUploadOperation != null && currentUploadOperation.getId() == currentTask.getId();
    }

    public static boolean isUploadOperationRunning() {
        return currentUploadOperation != null;
    }

    /**
     * NOTIFY_UPDATE is ignored. The manager sends NOTIFY_FINISH when nothing is left awaiting or
     * uploading, when resume finds the queue empty, and when authorization gives up; each of these
     * is reported here as a successful upload.
     */
    @Override
    public void onUploadUpdate(int code) {
        switch (code) {
            case UploadManager.NOTIFY_FINISH:
                notifyStepTwoResult(true);
                break;
            case UploadManager.NOTIFY_FAILURE:
                notifyStepTwoResult(false);
                break;
        }
    }

    /**
     * Lets a bound client reach the service instance, and through it prepare, and read the case
     * the service was started with.
     */
    @Deprecated
    public class ServiceBinder extends Binder {
        public StageCompletionBackgroundService getService() {
            return StageCompletionBackgroundService.this;
        }

        public TaskActivity.Action getUploadCase() {
            return uploadCase;
        }
    }
}
