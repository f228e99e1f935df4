/*
 * Binds one JsonAnketa.Item to an editor chosen by the item's type: plain text, an input field for
 * string and number types, a checkbox, or a JsonAnketaSelect that opens a dialog list. Each editor
 * writes the user's change straight back into the item as a string, so the item, not the view,
 * holds the answer. setItem needs the children found in onFinishInflate, and it registers this
 * view on the item.
 */
package by.soldalio.ideal.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.JsonAnketa;

import java.util.ArrayList;
import java.util.List;

public class JsonAnketaItemView extends LinearLayout implements TextWatcher, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private TextView title;
    private CheckBox bool;
    private EditText input;
    private JsonAnketaSelect select;

    /**
     * Listeners are attached only inside setItem, after this field is assigned.
     */
    private JsonAnketa.Item item;

    // -- CONSTRUCTOR -- //

    public JsonAnketaItemView(Context context) {
        super(context);
    }

    public JsonAnketaItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JsonAnketaItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public JsonAnketaItemView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        input = (EditText) findViewById(R.id.anketaItemInput);
        title = (TextView) findViewById(R.id.anketaItemText);
        bool = (CheckBox) findViewById(R.id.anketaItemBoolean);
        select = (JsonAnketaSelect) findViewById(R.id.anketaItemSelect);
    }

    // -- METHODS -- //

    public void setItem(JsonAnketa.Item item) {

        this.item = item;
        this.item.setView(this);

        // Only the widget for the item's type is made visible here; a type outside these cases
        // gets none.
        switch (item.getType()) {
            case TEXT:
                initText();
                break;
            case STRING:
            case INTEGER:
            case FLOAT:
                initInput();
                break;
            case BOOLEAN:
                initBoolean();
                break;
            case SELECT:
                initSelect();
                break;
        }

    }

    private void initBoolean() {
        bool.setVisibility(View.VISIBLE);
        // Checked only when the value is exactly "true", the same form onCheckedChanged writes
        // back; null, empty or any other text leaves the box unchecked.
        bool.setChecked(item.getValue() != null && !item.getValue().isEmpty() && item.getValue().equals("true"));

        bool.setText(item.getDescription());
        bool.setOnCheckedChangeListener(this);
    }

    private void initSelect() {

        select.setVisibility(View.VISIBLE);
        // The select shares the item's option list, so positions from the dialog index that same
        // list. The label falls back to the json_anketa_select string when the description is null
        // or the literal text "null".
        select.setValues(item.getSelectValues());

        // set text
        select.setText(
                (item.getDescription() != null
                        && !item.getDescription().equals("null"))
                        ? item.getDescription()
                        : getContext().getString(R.string.json_anketa_select));

        // A stored non-empty key re-selects its option, which replaces the label with that
        // option's text; an empty key keeps the label.
        select.setOnClickListener(this);

        // set selected value
        if (!item.getSelectedKey().isEmpty())
            select.setValue(item.getSelectedKey());
    }

    private void initInput() {
        input.setVisibility(VISIBLE);
        input.setHint(item.getDescription());
        input.setText(item.getValue());

        // INTEGER gets a number keyboard and FLOAT also allows a decimal point; STRING keeps the
        // layout's input type.
        switch (item.getType()) {
            case INTEGER:
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case FLOAT:
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            default:
                break;
        }

        // The watcher is added after setText, so the initial value is not written back.
        input.addTextChangedListener(this);
    }

    /**
     * Takes a position in the item's select options, shows it and stores the chosen option on the
     * item. A bad position, such as one past the end, throws inside and is only printed, and the
     * item keeps its previous selection.
     */
    public void setSelect(int position) {

        try {
            select.setValue(position);
            item.setSelected(select.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initText() {
        title.setVisibility(VISIBLE);
        title.setText(item.getValue());
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs on every edit and stores the whole current text, so the item stays current without
        // a save step.
        item.setValue(input.getText().toString());
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Stores "true" or "false", the form initBoolean reads.
        item.setValue(String.valueOf(isChecked));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.anketaItemSelect:
                showSelect();
                break;
        }
    }

    /**
     * Lists the option labels in the order of getSelectValues, so the tapped position passes
     * straight to setSelect.
     */
    private void showSelect() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext());

        // convert to array
        List<String> itemList = new ArrayList<String>();
        for (JsonAnketa.SelectOption entry : item.getSelectValues()) {
            itemList.add(entry.getValue());
        }
        String items[] = itemList.toArray(new String[itemList.size()]);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                setSelect(which);
            }
        });
        builder.show();
    }
}
