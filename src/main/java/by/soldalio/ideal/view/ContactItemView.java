/*
 * Shows a user's full name, phone and comment in three text fields. Unlike most item views in this
 * package, it does not implement AdjustableModelView and has no model getter.
 */
package by.soldalio.ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.User;

public class ContactItemView extends RelativeLayout {
    private TextView nameTextView;
    private TextView phoneTextView;
    private TextView commentTextView;
    private User model;

    public ContactItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameTextView = (TextView) findViewById(R.id.nameTextView);
        phoneTextView = (TextView) findViewById(R.id.phoneTextView);
        commentTextView = (TextView) findViewById(R.id.commentTextView);
    }

    /**
     * The model must be non-null, and this must run after onFinishInflate, because that is where
     * the text views are looked up.
     */
    public void setModel(User model) {
        this.model = model;
        nameTextView.setText(model.getFullName());
        phoneTextView.setText(model.getPhone());
        commentTextView.setText(model.getComment());
    }
}
