/*
 * Reloads the details of one Task through DataService.updateTaskData, using the id of the first
 * Task passed to execute. Server response errors are passed on unchanged, while any other failure
 * becomes a generic exception whose message is the task_datil_dialog_fail string. onPostExecute
 * then reports onFinish or onError unless the task was cancelled or has no handler.
 */
package by.soldalio.ideal.task;

import android.content.Context;

import by.soldalio.ideal.R;
import by.soldalio.ideal.exception.ServerResonseException;
import by.soldalio.ideal.model.dao.Task;
import by.soldalio.ideal.model.net.GetTaskDetailsEntry;
import by.soldalio.ideal.service.net.DataService;

public class UpdateTasksTask extends BaseServerTask<Task, Void, Void> {
    private UpdateTasksTask.OnCallbackHandler callbackHandler;

    public UpdateTasksTask(Context context, UpdateTasksTask.OnCallbackHandler callbackHandler) {
        super(context);
        this.callbackHandler = callbackHandler;
    }

    @Override
    protected Void doInBackground(Task... tasks) {
        DataService service = new DataService(context);

        GetTaskDetailsEntry entry = new GetTaskDetailsEntry();
        // Only tasks[0] is read; an empty argument list throws here.
        entry.setTaskId(tasks[0].getId());
        fillEntryMetadata(entry);

        try {
            service.updateTaskData(entry);
        } catch (ServerResonseException se){
            // A ServerResonseException is kept as the exact object, so its own message reaches
            // onError.
            this.e = se;
        } catch (Exception e) {
            // Any other exception is swapped for a new one carrying only the localized text; the
            // original exception and its cause are not kept.
            this.e = new Exception(context.getString(R.string.task_datil_dialog_fail));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The mapped exception from doInBackground is what onError receives.
        if (!isCancelled() && callbackHandler != null) {
            if (e == null)
                callbackHandler.onFinish();
            else
                callbackHandler.onError(e);
        }
    }

    public interface OnCallbackHandler extends BaseTask.OnCallbackHandler {
        void onFinish();
    }
}
