/*
 * Updates the task list through DataService.updateTaskList with a metadata-only GetTaskListEntry.
 * The outcome is kept in e and turned into onFinish or onError afterward, as long as the task was
 * not cancelled and a handler exists.
 */
package by.soldalio.ideal.task;

import android.content.Context;

import by.soldalio.ideal.model.net.GetTaskListEntry;
import by.soldalio.ideal.service.net.DataService;

public class GetTaskListTask extends BaseServerTask<Void, Void, Void> {
    private GetTaskListTask.OnCallbackHandler callbackHandler;


    /**
     * Takes no task parameters; execute needs no arguments.
     */
    public GetTaskListTask(Context context, GetTaskListTask.OnCallbackHandler callbackHandler) {
        super(context);
        this.callbackHandler = callbackHandler;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        GetTaskListEntry entry = new GetTaskListEntry();
        fillEntryMetadata(entry);
        DataService service = new DataService(context);
        try {
            service.updateTaskList(entry);
        } catch (Exception e) {
            // Any exception is stored unchanged for onPostExecute.
            this.e = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Skipping this check would call back into a handler after the caller cancelled.
        if (!isCancelled() && callbackHandler != null) {
            if (e == null)
                callbackHandler.onFinish();
            else {
                callbackHandler.onError(e);
            }
        }
    }

    public interface OnCallbackHandler extends BaseTask.OnCallbackHandler {
        void onFinish();
    }
}
