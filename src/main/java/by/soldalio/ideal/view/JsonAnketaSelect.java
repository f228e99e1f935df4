/*
 * A TextView that holds a list of options and shows the label of the chosen one. The options must
 * be set with setValues before either setValue is called.
 */
package by.soldalio.ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import by.soldalio.ideal.model.dao.JsonAnketa;

import java.util.List;

public class JsonAnketaSelect extends TextView {

    private List<JsonAnketa.SelectOption> values;
    private JsonAnketa.SelectOption value;

    public JsonAnketaSelect(Context context) {
        super(context);
    }

    public JsonAnketaSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JsonAnketaSelect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public JsonAnketaSelect(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public JsonAnketa.SelectOption getValue() {
        return value;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, leaving the previous value
     * and text.
     */
    public void setValue(int value) {
        this.value = values.get(value);
        setText(this.value.getValue());
    }

    /**
     * Scans every option without stopping, so with duplicate keys the last match wins; an unknown
     * key leaves the value and text as they were.
     */
    public void setValue(String key) {
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).getKey().equals(key))
                setValue(i);
        }
    }

    public List<JsonAnketa.SelectOption> getValues() {
        return values;
    }

    public void setValues(List<JsonAnketa.SelectOption> values) {
        this.values = values;
    }
}
