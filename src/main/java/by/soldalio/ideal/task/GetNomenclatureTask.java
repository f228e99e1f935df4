/*
 * Refreshes nomenclature data through DataService.updateNomenclature with an entry holding only
 * the metadata fillEntryMetadata adds. An exception is kept in e. After the work, onPostExecute
 * reports onFinish on success or onError with that exception, and says nothing if the task was
 * cancelled or no handler was given.
 */
package by.soldalio.ideal.task;

import android.content.Context;

import by.soldalio.ideal.model.net.GetNomenclatureEntry;
import by.soldalio.ideal.service.net.DataService;

public class GetNomenclatureTask extends BaseServerTask<Void, Void, Void> {
    private GetNomenclatureTask.OnCallbackHandler callbackHandler;

    public GetNomenclatureTask(Context context, GetNomenclatureTask.OnCallbackHandler callbackHandler) {
        super(context);
        this.callbackHandler = callbackHandler;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        GetNomenclatureEntry entry = new GetNomenclatureEntry();
        fillEntryMetadata(entry);
        DataService service = new DataService(context);
        try {
            service.updateNomenclature(entry);
        } catch (Exception e) {
            // Every exception type is kept as-is, so the handler sees the original message.
            this.e = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Both conditions must hold before either callback runs.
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
