/*
 * Wraps one JsonAnketa.Row with a container for its item views and two buttons, duplicate and
 * remove. Their clicks are forwarded as ADD or REMOVE through the Callback. setRow links the row
 * back to this view, which JsonAnketaGroupView later uses to remove it.
 */
package by.soldalio.ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.JsonAnketa;

public class JsonAnketaRowView extends RelativeLayout implements View.OnClickListener {

    private ImageButton duplicate;
    private Callback callback;

    private JsonAnketa.Row row;

    private LinearLayout container;
    private ImageButton remove;

    /**
     * Null until inflation finishes; item views are added here.
     */
    public LinearLayout getContainer() {
        return container;
    }

    public interface Callback {
        void onRowAction(JsonAnketa.Row row, Action type);
    }

    public enum Action {
        ADD, REMOVE
    }

    public JsonAnketaRowView(Context context) {
        super(context);
    }

    public JsonAnketaRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JsonAnketaRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public JsonAnketaRowView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        duplicate = (ImageButton) findViewById(R.id.json_anketa_add_row);
        remove = (ImageButton) findViewById(R.id.json_anketa_remove_row);
        remove.setOnClickListener(this);
        duplicate.setOnClickListener(this);
        container = (LinearLayout) findViewById(R.id.json_anketa_item_container);
    }

    public JsonAnketa.Row getRow() {
        return row;
    }

    /**
     * Binds the row with no callback, so onClick drops button clicks.
     */
    public void setRow(JsonAnketa.Row row) {
        setRow(row, null);
    }

    /**
     * Duplicate shows only for multi rows, and remove only for rows that are both multi and
     * removable; otherwise the buttons keep their layout visibility.
     */
    public void setRow(JsonAnketa.Row row, Callback callback) {
        this.callback = callback;
        this.row = row;
        row.setContainer(this);

        if (row.isMulti()) {

            duplicate.setVisibility(View.VISIBLE);

            if (row.isRemovable())
                remove.setVisibility(VISIBLE);
        }
    }

    public void onClick(View view) {

        if (callback != null) {
            switch (view.getId()) {
                case R.id.json_anketa_add_row:
                    callback.onRowAction(row, Action.ADD);
                    break;
                case R.id.json_anketa_remove_row:
                    callback.onRowAction(row, Action.REMOVE);
                    break;
            }
        }
    }
}
