/*
 * Loads a Sensus through SensusService and tags it with the shop id given to the constructor. The
 * result or the caught exception goes to the handler after the work finishes.
 */
package by.soldalio.ideal.task;

import android.content.Context;

import by.soldalio.ideal.model.dao.Sensus;
import by.soldalio.ideal.model.net.GetSensusEntry;
import by.soldalio.ideal.service.net.SensusService;

public class GetSensusTask extends BaseServerTask<Void, Void, Void> {
    private long shopId;
    private OnCallbackHandler callbackHandler;
    private Exception e;
    private Sensus sensus;
    private Context context;

    public GetSensusTask(Context context, long shopId, OnCallbackHandler callbackHandler) {
        super(context);
        this.callbackHandler = callbackHandler;
        this.shopId = shopId;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The request entry does not carry shopId; the id is only stamped onto the returned Sensus
        // afterward.
        GetSensusEntry entry = new GetSensusEntry();
        fillEntryMetadata(entry);
        try {
            sensus = new SensusService(context).getSensus(entry);
            // A null result from getSensus makes this line throw, and that failure is reported
            // through onError.
            sensus.setShopId(shopId);
        } catch (Exception e) {
            this.e = e;
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        // Calls the handler without a cancellation or null check, so callbackHandler must not be
        // null.
        if (e != null) {
            callbackHandler.onError(e);
        } else {
            callbackHandler.onSensusLoaded(sensus);
        }
    }

    public interface OnCallbackHandler extends BaseTask.OnCallbackHandler {
        void onSensusLoaded(Sensus sensus);
    }
}
