/*
 * Uploads a Sensus through SensusService.saveSensus and passes the server's answer, an XML
 * Document, to the handler. The entry holds the Sensus returned by withPreparedFiles and the
 * Sensus's own shop id.
 */
package by.soldalio.ideal.task;

import android.content.Context;

import by.soldalio.ideal.model.dao.Sensus;
import by.soldalio.ideal.model.net.SaveSensusEntry;
import by.soldalio.ideal.service.net.SensusService;

import org.w3c.dom.Document;

public class SaveSensusTask extends BaseServerTask<Void, Void, Void> {
    private Sensus sensus;
    private OnCallbackHandler callbackHandler;
    /**
     * Its own field, read by this class's onPostExecute.
     */
    private Exception e;
    private Document document;

    public SaveSensusTask(Context context, Sensus sensus, OnCallbackHandler callbackHandler) {
        super(context);
        this.callbackHandler = callbackHandler;
        this.sensus = sensus;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        SaveSensusEntry entry = new SaveSensusEntry();
        // withPreparedFiles and getShopId run before the try, so an exception from them is not
        // stored in e and does not reach onError.
        entry.setSensus(sensus.withPreparedFiles());
        entry.setShopId(sensus.getShopId());
        fillEntryMetadata(entry);
        try {
            document = new SensusService(context).saveSensus(entry);
        } catch (Exception e) {
            this.e = e;
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        // No super call or cancellation check; callbackHandler must be non-null, and onResponse
        // may get a null document only if saveSensus returned null.
        if (e != null) {
            callbackHandler.onError(e);
        } else {
            callbackHandler.onResponse(document);
        }
    }

    public interface OnCallbackHandler extends BaseTask.OnCallbackHandler {
        void onResponse(Document document);
    }
}
