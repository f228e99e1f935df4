/*
 * Builds the whole questionnaire. setAnketa clears any earlier content and adds one inflated
 * JsonAnketaGroupView per group, keeping them in groupViewList, which the accordion uses to close
 * every other group when one opens. addRowByEan appends a copy of the questionnaire's select row
 * to its group for a scanned EAN. It reports duplicates, unknown codes and failures with toasts.
 */
package by.soldalio.ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.JsonAnketa;

import java.util.ArrayList;
import java.util.List;

public class JsonAnketaView extends LinearLayout implements JsonAnketaGroupView.AccordeonCallback {

    private LayoutInflater inflater;
    /**
     * Kept in step with the child views, and cleared together with them in setAnketa.
     */
    private List<JsonAnketaGroupView> groupViewList = new ArrayList<JsonAnketaGroupView>();
    private JsonAnketa anketa;

    // -- CONSTRUCTOR -- //

    public JsonAnketaView(Context context) {
        super(context);
    }

    public JsonAnketaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JsonAnketaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public JsonAnketaView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    // -- METHOD -- //

    public JsonAnketa getAnketa() {
        return anketa;
    }

    public void setAnketa(JsonAnketa anketa) {

        removeAllViews();
        groupViewList.clear();

        this.anketa = anketa;
        inflater = LayoutInflater.from(getContext());

        for (JsonAnketa.Group group : anketa.getGroups()) {
            addGroup(group);
        }
    }

    private void addGroup(JsonAnketa.Group group) {

        JsonAnketaGroupView groupView = (JsonAnketaGroupView) inflater
                .inflate(R.layout.json_anketa_group_container, null);
        groupViewList.add(groupView);

        // The anketa and callback are given before setGroup, so the rows it builds and the title
        // can already use them.
        groupView.setAnketa(anketa);
        groupView.setCallback(this);
        groupView.setGroup(group);
        // The view was inflated without a parent, so addView assigns LinearLayout default params,
        // which makes the cast that follows valid.
        addView(groupView);
        ((LinearLayout.LayoutParams) groupView.getLayoutParams()).setMargins(0, 0, 0, 0);
    }

    public void addRowByEan(String ean) {
        try {
            JsonAnketa.Group group = anketa.getSelectItemGroup();
            JsonAnketaGroupView groupView = group.getGroupView();

            // -2 and -1 lead to the two refusal toasts below; any other value becomes the
            // preselect position for the new row's items.
            int index = anketa.findEanIndex(ean);

            if (index == -2) {
                Toast.makeText(getContext(), R.string.string_error_ean_already_exists, Toast.LENGTH_LONG).show();
            } else if (index == -1) {
                Toast.makeText(getContext(), R.string.string_error_ean_not_found, Toast.LENGTH_LONG).show();
            } else {

                // Records the EAN on the anketa; removing the row later drops it again through
                // JsonAnketaGroupView.
                anketa.addScannedEan(ean);

                groupView.setAnketa(anketa);

                JsonAnketa.Row newRow = new JsonAnketa.Row(anketa.getSelectItemRow().getRaw());
                newRow.setRemovable(true);
                newRow.setEan(ean);

                // With selection true, index preselects each item and the row is appended at the
                // end, in the group's rows as in its view.
                group.getRows().add(newRow);
                groupView.addRow(newRow, index, true);
            }

        } catch (Exception e) {
            // Any exception, including one from a missing select group, ends here and shows the
            // generic error toast.
            e.printStackTrace();
            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void groupSelected(JsonAnketa.Group group) {
        for (JsonAnketaGroupView view : groupViewList) {
            JsonAnketa.Group viewGroup = view.getGroup();
            // Groups are compared by identity. Every view whose group is not the opened one is
            // closed with setContainerVisibility, which does not call back here.
            if (viewGroup != group) {
                view.setContainerVisibility(View.GONE);
            }
        }
    }
}
