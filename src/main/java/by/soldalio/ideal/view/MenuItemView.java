/*
 * Shows one MenuItem as a side-menu row: its icon, its name, a count of new entries, and a
 * background that marks the current screen.
 */
package by.soldalio.ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.MenuItem;

public class MenuItemView extends LinearLayout implements AdjustableModelView<MenuItem> {

    private ImageView menuImageView;
    private TextView nameItemTextView;

    private TextView countTextView;

    private MenuItem model;

    public MenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        countTextView = (TextView) findViewById(R.id.countTextView);
        menuImageView = (ImageView) findViewById(R.id.menuImageView);
        nameItemTextView = (TextView) findViewById(R.id.nameItemTextView);
    }

    @Override
    public MenuItem getModel() {
        return model;
    }

    @Override
    public void setModel(MenuItem model) {
        this.model = model;

        menuImageView.setImageResource(model.getIdImageItemMenu());
        // Concatenating with "" passes a string; setText with a bare int would be read as a
        // resource id.
        countTextView.setText("" + model.getNewItemsCount());

        // Zero hides the counter; any other count, including a negative one, shows it.
        countTextView.setVisibility(model.getNewItemsCount() == 0 ? View.GONE : View.VISIBLE);

        nameItemTextView.setText(model.getTextItemMenu());

        // The current screen's row gets its own selector drawable, and every other row gets the
        // normal one.
        if (model.isCurrentView()) {
            setBackgroundResource(R.drawable.left_menu_current_button_selector);
        } else {
            setBackgroundResource(R.drawable.left_menu_button_selector);
        }

    }

}
