package by.soldalio.ideal.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Action bar list of the request screen's actions (R.array.add_request_spinner).
 */
public class RequestSpinnerAdapter extends ArrayAdapter<String> {

    public RequestSpinnerAdapter(Context context, int resource, String[] items) {
        super(context, resource, items);
    }
}
