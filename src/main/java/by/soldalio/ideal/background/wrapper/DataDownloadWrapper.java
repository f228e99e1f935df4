/*
 * Runs the full data download behind a progress dialog that the user cannot dismiss, and reports
 * the outcome through a DataLoadCallback. getInstanceFor binds a wrapper to an Activity.
 * getFullData shows the dialog and starts a GetFullDataTask. The task's handler closes the dialog
 * before calling onSuccess or onFailure.
 */
package by.soldalio.ideal.background.wrapper;

import android.app.Activity;

import by.soldalio.ideal.R;
import by.soldalio.ideal.task.GetFullDataTask;
import by.soldalio.ideal.util.DialogUtil;

public class DataDownloadWrapper {

    private static DataDownloadWrapper instance = null;

    /**
     * Builds a new wrapper on every call and overwrites the static instance with it, so the stored
     * instance always belongs to the activity passed most recently.
     */
    public static DataDownloadWrapper getInstanceFor(Activity activity) {
        instance = new DataDownloadWrapper(activity);
        return instance;
    }

    private Activity activity = null;

    private DataDownloadWrapper() {
    }

    private DataDownloadWrapper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Both outcomes close the progress dialog before the callback runs; on error an info dialog is
     * shown first, so onFailure runs after the user has been told.
     */
    public void getFullData(final DataLoadCallback callback) {
        DialogUtil.showNotCancelableProgressDialog(activity, R.string.get_data_dialog_title, R.string.get_data_dialog_text);
        GetFullDataTask task = new GetFullDataTask(activity, new GetFullDataTask.OnCallbackHandler() {

            @Override
            public void onError(Exception ex) {
                // The dialog cannot be cancelled by the user, so leaving out this call would keep
                // it on screen after a failure.
                DialogUtil.cancelNotCancelableProgressDialog();
                DialogUtil.showInfoDialog(activity, R.string.get_data_error_text);
                callback.onFailure();
            }

            @Override
            public void onFinish() {
                DialogUtil.cancelNotCancelableProgressDialog();
                callback.onSuccess();
            }
        });
        task.executeAsyncTask();
    }

    public interface DataLoadCallback {

        public void onSuccess();

        public void onFailure();
    }
}
