package by.soldalio.ideal.view.sensus.answer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.SensusAnswer;

/**
 * Multi-choice answer row. Its CheckBox only shows the answer text.
 */
public class SensusItemAnswerMulti extends SensusItemAnswerView implements CompoundButton.OnCheckedChangeListener {

    public SensusItemAnswerMulti(Context context) {
        super(context);
    }

    public SensusItemAnswerMulti(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SensusItemAnswerMulti(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SensusItemAnswerMulti(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private CheckBox value;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        value = (CheckBox) findViewById(R.id.answerValue);
        value.setOnCheckedChangeListener(this);
    }

    @Override
    public void setAnswer(SensusAnswer answer) {
        super.setAnswer(answer);
        value.setText(answer.getText());
    }

    /**
     * Check changes are not written to the answer here, so this row keeps no selection of its own.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }
}
