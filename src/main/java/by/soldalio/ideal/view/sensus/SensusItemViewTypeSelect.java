/*
 * Builds a select-style question row. For each answer in the inherited answers list, it adds a
 * free-text field for STRING answers and a checkbox for every other type to the select container,
 * and keeps each child's state in the SensusAnswer stored as that child's tag. setItem relies on
 * the container found in onFinishInflate, so it must run after inflation. Every checkbox listener
 * shares the counter field and checks it against the inherited maxCount. The two kinds of child
 * clear each other: checking a box empties every text field, and typing non-blank text unchecks
 * every box.
 */
package by.soldalio.ideal.view.sensus;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.SensusAnswer;
import by.soldalio.ideal.model.dao.SensusItem;

public class SensusItemViewTypeSelect extends SensusItemView {


    public SensusItemViewTypeSelect(Context context) {
        super(context);
    }

    public SensusItemViewTypeSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SensusItemViewTypeSelect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SensusItemViewTypeSelect(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private ViewGroup select;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Found once after inflation. fillItems and both listeners add to and scan this container,
        // so setItem needs it to be set first.
        select = (LinearLayout) findViewById(R.id.select);
    }

    public void setItem(SensusItem item) {
        super.setItem(item);
        fillItems();
    }

    /**
     * Number of checked boxes, shared by every checkbox listener. fillItems rebuilds it from
     * isSelected() each time it runs.
     */
    int counter = 0;
    private void fillItems() {
        // Clearing the container and the counter first lets setItem run again for another item
        // without stacking old rows or carrying over an old count.
        select.removeAllViews();
        counter = 0;
        for (SensusAnswer answer : answers) {
            // Only STRING answers get an editable field. Every other type falls through to a
            // checkbox.
            switch (answer.getType()) {
                case STRING:
                    fillString(answer);
                    break;
                default:
                    fillCheckbox(answer);
                    break;
            }
        }
    }

    private void fillString(SensusAnswer answer) {
        final EditText editText = (EditText) LayoutInflater.from(getContext())
                                                           .inflate(R.layout.sensus_item_select_row_edittext, null)
                                                           .findViewById(R.id.rowItem);
        // The answer rides on the view's tag, so this watcher and the checkbox listeners can reach
        // it from the child views alone.
        editText.setTag(answer);
        // A stored value wins over the answer's text, so a previously typed entry is restored.
        // With no value, the field starts with the answer text.
        editText.setText(answer.getValue() != null ? answer.getValue() : answer.getText());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only trimmed text is stored, so " abc " is saved as "abc" and a blank field as
                // "". Blank or whitespace-only text unchecks nothing, so emptying a field from the
                // checkbox listener does not uncheck the boxes again.
                ((SensusAnswer) editText.getTag()).setValue(editText.getText().toString().trim());
                if (editText.getText().toString().trim().length() > 0) {
                    for (int i = 0; i < select.getChildCount(); i++) {
                        View v = select.getChildAt(i);
                        if (v instanceof CheckBox) {
                            ((CheckBox) v).setChecked(false);
                        }
                    }
                }
            }
        });
        // With a null root, rowItem may still sit inside its inflated layout. Detaching it first
        // avoids the IllegalStateException that addView throws for a child that already has a
        // parent.
        if (editText.getParent() != null) {
            ((ViewGroup) editText.getParent()).removeView(editText);
        }
        select.addView(editText);
    }

    private void fillCheckbox(SensusAnswer answer) {
        CheckBox cell = (CheckBox) LayoutInflater.from(getContext())
                                                 .inflate(R.layout.sensus_item_select_row_checkbox, null)
                                                 .findViewById(R.id.rowItem);
        cell.setTag(answer);
        // Counting preselected answers here makes counter match the restored state. The listener
        // is attached only after setChecked, so this initial check does not fire it.
        if (answer.isSelected()){
            cell.setChecked(true);
            counter++;
        }
        cell.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Once counter has reached maxCount, a further check is undone at once. The undo
                // itself, like any call that leaves the answer as it was, changes nothing.
                if (counter == maxCount && isChecked) {
                    buttonView.setChecked(false);
                } else if (isChecked != ((SensusAnswer) buttonView.getTag()).isSelected()) {
                    if (isChecked) {
                        // A new check empties every text field. setText(null) fires that field's
                        // watcher, which stores "" and, because the text is blank, unchecks
                        // nothing. The stored value is then set to null here.
                        for (int i = 0; i < select.getChildCount(); i++) {
                            View v = select.getChildAt(i);
                            if (v instanceof EditText) {
                                ((EditText) v).setText(null);
                                ((SensusAnswer) v.getTag()).setValue(null);
                            }
                        }
                    }
                    // Example: with maxCount 2 and one box checked, checking a second raises
                    // counter to 2. A third check then meets the first branch and is undone.
                    counter = isChecked
                            ? counter + 1
                            : counter - 1;
                    ((SensusAnswer) buttonView.getTag()).setSelected(isChecked);
                }
            }
        });
        cell.setText(answer.getText());

        if (cell.getParent() != null) {
            ((ViewGroup) cell.getParent()).removeView(cell);
        }
        select.addView(cell);
    }

}
