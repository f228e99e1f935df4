/*
 * Loads the questionnaire for one point, identified by shopId, through DataService.getPointAnketa
 * and marks it with the JSON answer type. Either the loaded JsonAnketa or the caught exception is
 * passed to the handler once the work ends.
 */
package by.soldalio.ideal.task;

import android.content.Context;

import by.soldalio.ideal.model.dao.Anketa;
import by.soldalio.ideal.model.dao.JsonAnketa;
import by.soldalio.ideal.model.net.GetPointDetailsEntry;
import by.soldalio.ideal.service.net.DataService;

public class GetPointJsonTask extends BaseServerTask<Void, Void, Void> {
    private long shopId;
    private OnCallbackHandler callbackHandler;
    /**
     * Declared here, so doInBackground and onPostExecute in this class use this field, not an
     * inherited one.
     */
    private Exception e;
    private JsonAnketa anketa;
    private Context context;

    public GetPointJsonTask(Context context, long shopId, OnCallbackHandler callbackHandler) {
        super(context);
        this.callbackHandler = callbackHandler;
        this.shopId = shopId;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        GetPointDetailsEntry entry = new GetPointDetailsEntry();
        entry.setPointId(shopId);
        fillEntryMetadata(entry);
        try {
            anketa = new DataService(context).getPointAnketa(entry);
            // If getPointAnketa returns null, this call throws inside the try and the
            // NullPointerException is reported through onError.
            anketa.setAnswerType(Anketa.AnswerType.JSON);
        } catch (Exception e) {
            this.e = e;
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        // Neither super nor a cancellation check runs, so the handler must be non-null and is
        // called even for a cancelled task.
        if (e != null) {
            callbackHandler.onError(e);
        } else {
            callbackHandler.onJsonLoaded(anketa);
        }
    }

    public interface OnCallbackHandler extends BaseTask.OnCallbackHandler {
        void onJsonLoaded(JsonAnketa anketa);
    }
}
