/*
 * Header view for one request: it shows a title built from the server number and the user's
 * address, the request date in short form, and a text label for the request state. setModel does
 * all the formatting from string templates and must run after onFinishInflate has bound the three
 * text views.
 */
package by.soldalio.ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.Request;
import by.soldalio.ideal.util.TimeUtil;

public class RequestHeaderView extends LinearLayout implements AdjustableModelView<Request> {

    private Request model;

    private TextView nameTextView;
    private TextView dateTextView;
    private TextView stateTextView;

    public RequestHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RequestHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RequestHeaderView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameTextView = (TextView)findViewById(R.id.nameTextView);
        dateTextView = (TextView)findViewById(R.id.dateTextView);
        stateTextView = (TextView) findViewById(R.id.stateTextView);
    }

    @Override
    public void setModel(Request model) {
        this.model = model;
        String number;
        // A server id of 0 leaves the number empty; otherwise the number template is filled with
        // the id and followed by one space, so the name template receives either an empty string
        // or the formatted number for, say, 42 plus a trailing space.
        if (model.getServerId() == 0) {
            number = "";
        } else {
            number = String.format(getResources().getString(R.string.add_request_template_number), model.getServerId()) + " ";
        }
        String name;
        // A null address becomes an empty string so the name template never prints "null".
        if (model.getUser().getAddress() == null) {
            name = "";
        } else {
            name = model.getUser().getAddress();
        }
        nameTextView.setText(String.format(getResources().getString(R.string.add_request_template_name), number, name));
        dateTextView.setText(String.format(getResources().getString(R.string.add_request_template_date),
                TimeUtil.toShortFormat(model.getRequestDate())));
        int mess;
        // REQUEST_RECIEVED and any state without its own case fall through to default and show the
        // not-sent label.
        switch (model.getState()) {
            case REQUEST_ACCEPTED:
                mess = R.string.requests_sent;
                break;
            case REQUEST_UNCOMPLETE:
                mess = R.string.requests_canceled;
                break;
            case REQUEST_COMPLETE:
                mess = R.string.requests_completed;
                break;
            case REQUEST_RECIEVED:
            default:
                mess = R.string.requests_not_sent;
                break;
        }
        stateTextView.setText(mess);
    }

    @Override
    public Request getModel() {
        return model;
    }

}
