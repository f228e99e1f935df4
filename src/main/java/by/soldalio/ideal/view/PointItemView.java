/*
 * Shows a User as a list row with organisation name and address.
 */
package by.soldalio.ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.User;

public class PointItemView extends LinearLayout implements AdjustableModelView<User> {

    private TextView orgNameTextView;

    private TextView addressTextView;

    private User model;

    public PointItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PointItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PointItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        orgNameTextView = (TextView) findViewById(R.id.orgNameTextView);
        addressTextView = (TextView) findViewById(R.id.addressTextView);
    }

    @Override
    public void setModel(User model) {
        // Needs a non-null model and a finished inflation; both texts are replaced on each call.
        this.model = model;
        orgNameTextView.setText(model.getOrgName());
        addressTextView.setText(model.getAddress());
    }

    @Override
    public User getModel() {
        return model;
    }
}
