/*
 * Renders one group of a JsonAnketa as a collapsible section. A title button toggles a container
 * that holds one JsonAnketaRowView per row, and each row view is filled with JsonAnketaItemView
 * children. setGroup must follow inflation, because it uses the views found in onFinishInflate,
 * and it links the group back to this view. Add and remove clicks on rows arrive through
 * onRowAction, which edits the group's row list and the container at matching positions. Opening
 * the section reports the group to the AccordeonCallback.
 */
package by.soldalio.ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.JsonAnketa;

public class JsonAnketaGroupView extends LinearLayout implements View.OnClickListener, JsonAnketaRowView.Callback {

    /**
     * Optional; when set, removing a row also drops that row's EAN from it.
     */
    private JsonAnketa anketa;
    private Button title;
    private JsonAnketa.Group group;
    private LayoutInflater inflater;

    private LinearLayout container;

    private AccordeonCallback callback;

    /**
     * ADD copies the clicked row from its raw data and inserts the copy right after it, at the
     * same index in the model list and in the container. For example, rows [A, B, C] with ADD on B
     * give index 2 and [A, B, B', C]. If the row is not in the list, indexOf returns -1, so the
     * copy goes first. Any failure while copying is only printed.
     */
    public void onRowAction(JsonAnketa.Row row, JsonAnketaRowView.Action action) {
        switch (action) {
            case ADD:
                try {

                    JsonAnketa.Row newRow = new JsonAnketa.Row(row.getRaw());
                    // Copies are marked removable, so their row view shows the remove button when
                    // the row is multi.
                    newRow.setRemovable(true);
                    int index = group.getRows().indexOf(row) + 1;
                    group.getRows().add(index, newRow);
                    addRow(newRow, index, false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case REMOVE:
                // REMOVE takes the row out of the list and detaches the row view that
                // JsonAnketaRowView.setRow stored on it.
                group.getRows().remove(row);
                container.removeView(row.getContainer());

                if (anketa != null)
                    anketa.removeScannedEan(row.getEan());

                break;
        }
    }

    // -- CONSTRUCTOR -- //

    public JsonAnketaGroupView(Context context) {
        super(context);
    }

    public JsonAnketaGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JsonAnketaGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public JsonAnketaGroupView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child lookups need the inflated layout, so every other method here assumes this has run.
        inflater = LayoutInflater.from(getContext());
        container = (LinearLayout) findViewById(R.id.json_anketa_group_container);
        title = (Button) findViewById(R.id.json_anketa_group_title);
        title.setOnClickListener(this);

    }

    // -- METHODS -- //

    public void setGroup(JsonAnketa.Group group) {

        this.group = group;
        this.group.setGroupView(this);

        title.setText(group.getTitle());

        // The initial expanded state comes from the group, and the title's activated state mirrors
        // it.
        container.setVisibility(group.isVisible() ? VISIBLE : GONE);
        title.setActivated(group.isVisible());

        for (JsonAnketa.Row row : group.getRows()) {
            addRow(row);
        }

    }

    public void setCallback(AccordeonCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // Collapsing only updates the view and the group; expanding also notifies the callback so
        // the other groups can close.
        switch (view.getId()) {
            case R.id.json_anketa_group_title:
                if (container.getVisibility() == VISIBLE) {
                    title.setActivated(false);
                    container.setVisibility(GONE);
                    group.setVisible(false);

                } else {
                    title.setActivated(true);
                    container.setVisibility(VISIBLE);
                    group.setVisible(true);
                    callback.groupSelected(group);
                }
                break;
        }
    }

    public interface AccordeonCallback {
        void groupSelected(JsonAnketa.Group group);
    }

    public JsonAnketa getAnketa() {
        return anketa;
    }

    public void setAnketa(JsonAnketa anketa) {
        this.anketa = anketa;
    }

    public void addRow(JsonAnketa.Row row) {
        addRow(row, -1, false);
    }

    /**
     * Inflates a row wrapper and fills its container with one item view per item. It then places
     * the row: index -1 appends, and any other index inserts at that position unless selection is
     * true. When selection is true, index is passed to each item's setSelect instead and the row
     * is appended. After adding, it sets a negative top margin of 2 pixels on the row.
     */
    public void addRow(JsonAnketa.Row row, int index, boolean selection) {
        // row wrapper
        JsonAnketaRowView wrapper = (JsonAnketaRowView) inflater
                .inflate(R.layout.json_anketa_container, this, false);
        wrapper.setRow(row, this);

        // add items
        for (JsonAnketa.Item item : row.getItems()) {
            JsonAnketaItemView view = (JsonAnketaItemView) inflater
                    .inflate(R.layout.json_anketa_item, wrapper.getContainer(), false);

            view.setItem(item);

            if (selection)
                view.setSelect(index);

            wrapper.getContainer().addView(view);
        }

        if (index == -1 || selection) {
            container.addView(wrapper);
        } else {
            container.addView(wrapper, index);
        }

        ((LinearLayout.LayoutParams) wrapper.getLayoutParams()).setMargins(0, -2, 0, 0);
    }

    /**
     * Used by the accordion to close groups; unlike onClick it never notifies the callback, so
     * closing other groups cannot loop back.
     */
    public void setContainerVisibility(int visibility) {
        container.setVisibility(visibility);

        title.setActivated(visibility == View.VISIBLE);
        group.setVisible(visibility == View.VISIBLE);
    }

    public JsonAnketa.Group getGroup() {
        return group;
    }
}
