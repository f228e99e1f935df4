/*
 * List row for a request: the title joins the user's organization name and address behind an
 * optional server number, the date line uses the task date pattern, and the state is shown as a
 * label. Unlike RequestHeaderView, it reads its strings through the context and includes the
 * organization name in the title.
 */
package by.soldalio.ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.Request;
import by.soldalio.ideal.util.TimeUtil;

public class RequestItemView extends LinearLayout implements AdjustableModelView<Request> {

    private Request model;

    private TextView nameTextView;
    private TextView dateTextView;
    private TextView typeTextView;

    public RequestItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RequestItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RequestItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameTextView = (TextView)findViewById(R.id.nameTextView);
        dateTextView = (TextView)findViewById(R.id.dateTextView);
        typeTextView = (TextView)findViewById(R.id.typeTextView);
    }

    @Override
    public void setModel(Request model) {
        this.model = model;

        // The variable named organization holds the address. Both parts become empty strings when
        // null, are joined with one space, and the result is trimmed, so org "A" with a null
        // address gives "A", and two nulls give an empty string.
        String orgName = model.getUser().getOrgName();
        String organization = model.getUser().getAddress();
        StringBuilder sAddress = new StringBuilder();
        if (orgName == null) {
            orgName = "";
        }
        sAddress.append(orgName).append(" ");
        if (organization == null) {
            organization = "";
        }
        sAddress.append(organization);
        String number;
        // Same rule as in the header: 0 means no server number; otherwise the formatted number is
        // followed by a trailing space.
        if (model.getServerId() == 0) {
            number = "";
        } else {
            number= String.format(getContext().getString(R.string.add_request_template_number), model.getServerId()) + " ";
        }
        String name = String.format(getContext().getString(R.string.add_request_template_name),
                number, sAddress.toString().trim());
        nameTextView.setText(name);
        dateTextView.setText(String.format(getContext().getString(R.string.task_date_pattern),
                TimeUtil.toShortFormat(model.getRequestDate())));
        // There is no default branch, so a state outside these four leaves typeTextView with
        // whatever text it already held.
        switch (model.getState()) {
            case REQUEST_RECIEVED:
                typeTextView.setText(R.string.requests_not_sent);
                break;
            case REQUEST_ACCEPTED:
                typeTextView.setText(R.string.requests_sent);
                break;
            case REQUEST_UNCOMPLETE:
                typeTextView.setText(R.string.requests_canceled);
                break;
            case REQUEST_COMPLETE:
                typeTextView.setText(R.string.requests_completed);
                break;
        }
    }

    @Override
    public Request getModel() {
        return model;
    }

}
