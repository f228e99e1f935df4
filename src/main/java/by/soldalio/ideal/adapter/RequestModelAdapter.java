/*
 * List adapter for requests that relies on the shared base adapter, supplying only the request row
 * layout.
 */
package by.soldalio.ideal.adapter;

import android.content.Context;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.Request;

import java.util.List;

public class RequestModelAdapter extends AdjustableModelAdapter<Request> {

    public RequestModelAdapter(Context context, List<Request> objects) {
        super(context, objects, R.layout.fragment_item_request);
    }

}
