/*
 * Binds a text field to a survey answer. onFinishInflate looks up the field, setAnswer puts the
 * answer text in as a hint and attaches a watcher, and every edit then writes the trimmed field
 * text back into the answer.
 */
package by.soldalio.ideal.view.sensus.answer;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.SensusAnswer;

/**
 * Text answer shown as a text field, with the answer text as its hint. The trimmed text is stored
 * as the answer's value.
 */
public class SensusItemString extends SensusItemAnswerView {

    public SensusItemString(Context context) {
        super(context);
    }

    public SensusItemString(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SensusItemString(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SensusItemString(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Null until onFinishInflate runs, so setAnswer must only be called on an inflated view.
     */
    private EditText value;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        value = (EditText) findViewById(R.id.stringValue);
    }

    @Override
    public void setAnswer(final SensusAnswer answer) {
        super.setAnswer(answer);
        // The hint is shown only while the field is empty.
        value.setHint(answer.getText());
        value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit, so the answer always holds the current text; spaces only
                // or an empty field store an empty string.
                answer.setValue(value.getText().toString().trim());
            }
        });
    }
}
