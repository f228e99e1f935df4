/*
 * Runs a full data update through DataService with a GetDataEntry filled by fillEntryMetadata. Any
 * exception is kept in e; onPostExecute then calls onFinish or onError, unless the task was
 * cancelled or has no handler.
 */
package by.soldalio.ideal.task;

import android.content.Context;

import by.soldalio.ideal.model.net.GetDataEntry;
import by.soldalio.ideal.service.net.DataService;

public class GetFullDataTask extends BaseServerTask<Void, Void, Void> {
    private OnCallbackHandler callbackHandler;

    public GetFullDataTask(Context context, OnCallbackHandler callbackHandler) {
        super(context);
        this.callbackHandler = callbackHandler;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The entry carries only the metadata set by fillEntryMetadata; no other fields are set
        // here.
        GetDataEntry entry = new GetDataEntry();
        fillEntryMetadata(entry);
        DataService service = new DataService(context);
        try {
            service.updateData(entry);
        } catch (Exception e) {
            this.e = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // A null handler or a cancelled task drops the result silently.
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
