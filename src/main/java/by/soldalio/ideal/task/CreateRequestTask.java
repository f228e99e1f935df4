/*
 * Sends a new product request built from a Request model and reports the new request's id. The
 * model's user id, type, optional comment and goods (id and count for each) are copied into a
 * CreateProductRequest and sent through GoodService. A full data refresh then runs whether or not
 * sending worked. onPostExecute turns the stored exception into either onSuccess with the id or
 * onError.
 */
package by.soldalio.ideal.task;

import android.content.Context;

import by.soldalio.ideal.model.dao.GoodRequest;
import by.soldalio.ideal.model.dao.Request;
import by.soldalio.ideal.model.net.CreateProductRequest;
import by.soldalio.ideal.model.net.GetDataEntry;
import by.soldalio.ideal.model.net.GoodEntry;
import by.soldalio.ideal.service.net.DataService;
import by.soldalio.ideal.service.net.GoodService;

import java.util.ArrayList;
import java.util.List;

public class CreateRequestTask extends BaseServerTask<Request, Void, Long> {
    /**
     * May be null; onPostExecute then skips all callbacks.
     */
    private OnCallbackHandler callbackHandler;

    public CreateRequestTask(Context context, OnCallbackHandler callbackHandler) {
        super(context);
        this.callbackHandler = callbackHandler;
    }

    @Override
    protected Long doInBackground(Request... requestArray) {
        GoodService service = new GoodService(context);

        // Only the first argument is used, so execute must get at least one Request or indexing
        // throws.
        Request model = requestArray[0];
        CreateProductRequest request = new CreateProductRequest();
        request.setUserId(model.getUser().getId());
        request.setType(model.getType());
        // A null or empty comment is left unset, so "" is not sent as a comment.
        if (model.getComment() != null && !model.getComment().isEmpty()) {
            request.setComment(model.getComment());
        }

        // Sized to the goods count, so two GoodRequest rows give two GoodEntry items in the same
        // order.
        List<GoodEntry> goodsEntrys = new ArrayList<>(model.getGoodRequest().size());
        for (GoodRequest goodRequest : model.getGoodRequest()) {
            GoodEntry entry = new GoodEntry();
            entry.setCount(goodRequest.getCount());
            entry.setGoodId(goodRequest.getGood().getId());
            goodsEntrys.add(entry);
        }
        request.setGoods(goodsEntrys);
        fillEntryMetadata(request);

        // Stays 0 when createRequest throws; the failure is then kept in e.
        long requestId = 0;

        try {
            requestId = service.createRequest(request);
        } catch (Exception e) {
            this.e = e;
        }

        //Refresh data after sending the request
        GetDataEntry entry = new GetDataEntry();
        fillEntryMetadata(entry);
        DataService dataService = new DataService(context);
        try {
            dataService.updateData(entry);
        } catch (Exception e) {
            //Fail silently
        }
        return requestId;
    }

    @Override
    protected void onPostExecute(Long requestId) {
        super.onPostExecute(requestId);
        // A cancelled task reports nothing.
        if (!isCancelled() && callbackHandler != null) {
            if (e == null)
                callbackHandler.onSuccess(requestId);
            else
                callbackHandler.onError(e);
        }
    }

    /**
     * The id arrives as a long unboxed from the returned Long, which comes from a primitive and so
     * is never null.
     */
    public interface OnCallbackHandler extends BaseTask.OnCallbackHandler {
        void onSuccess(long result);
    }
}
