/*
 * A table row that describes one stage of a task. It shows the stage's order number through a
 * string pattern, the shop's organisation name and address, and a marker only for closed stages.
 * Active stages get a highlight background.
 */
package by.soldalio.ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.Stage;
import by.soldalio.ideal.model.dao.Task;

public class ItemPopupTaskCounterView extends TableRow {
    private TextView orderTextView;
    private TextView addressTextView;
    private ImageView statusImageView;
    private Stage model;
    private String orderPattern;

    public ItemPopupTaskCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemPopupTaskCounterView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        orderTextView = (TextView) findViewById(R.id.orderTextView);
        addressTextView = (TextView) findViewById(R.id.addressTextView);
        statusImageView = (ImageView) findViewById(R.id.statusImageView);
        // The pattern is only read outside the layout editor, so it stays null there.
        if (!isInEditMode())
            orderPattern = getContext().getString(R.string.task_detail_stage_pattern);
    }

    public void setModel(Stage stage, boolean active) {
        model = stage;
        if (active)
            setBackgroundColor(getContext().getResources().getColor(R.color.popup_item_active));

        // This needs orderPattern from onFinishInflate, plus a non-null stage that has a shop.
        orderTextView.setText(String.format(orderPattern, stage.getOrder()));

        String address = stage.getShop().getAddress();
        String orgName = stage.getShop().getOrgName();

        // The org name and the parenthesised address are joined with a space and trimmed: org X
        // with no address gives "X", address A with no org gives "(A)", and neither gives an empty
        // text.
        StringBuilder sb = new StringBuilder();
        sb.append(orgName != null ? orgName : "").append(" ");
        sb.append(address != null && !address.isEmpty() ? "(" + address + ")" : "");
        addressTextView.setText(sb.toString().trim());

        // INVISIBLE keeps the icon's column width for open stages, so rows stay aligned.
        if (stage.getStatus() == Task.Status.TASK_CLOSED)
            statusImageView.setVisibility(View.VISIBLE);
        else
            statusImageView.setVisibility(View.INVISIBLE);
    }
}
