/*
 * Sends the NewPointEntry given to execute through PointsService.newPoint after fillEntryMetadata
 * runs on it. The callback gets onFinish on success and onError with the caught exception
 * otherwise, unless cancelled or no handler is set.
 */
package by.soldalio.ideal.task;

import android.content.Context;

import by.soldalio.ideal.model.net.NewPointEntry;
import by.soldalio.ideal.service.net.PointsService;

public class NewPointTask extends BaseServerTask<NewPointEntry, Void, Void> {
    private OnCallbackHandler callbackHandler;
    /**
     * Holds the same Context passed to the superclass constructor.
     */
    private Context context;

    public NewPointTask(Context context, OnCallbackHandler callbackHandler) {
        super(context);
        this.callbackHandler = callbackHandler;
        this.context = context;
    }

    @Override
    protected Void doInBackground(NewPointEntry... entries) {
        PointsService service = new PointsService(context);
        // Runs on the caller's own entry object, not a copy, and before the try, so a failure here
        // is not caught.
        fillEntryMetadata(entries[0]);
        try {
            service.newPoint(entries[0]);
        } catch (Exception e) {
            this.e = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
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
