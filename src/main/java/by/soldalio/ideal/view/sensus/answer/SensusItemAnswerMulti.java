/*
 * Multi-choice answer row whose checkbox stores its selection in the SensusAnswer. The limit is
 * read from the owning question on every change. The count is rebuilt from all of the question's
 * answers each time, so setParentSensusItem must have been called before the user can tick the
 * box.
 */
package by.soldalio.ideal.view.sensus.answer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.SensusAnswer;
import by.soldalio.ideal.model.dao.SensusQuestion;

/**
 * Multi-choice answer row. Its CheckBox shows the answer text and selects the answer.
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
     * Records the check in the answer. Once the question's limit (multi_n) of checked answers is
     * reached, a further check is undone at once.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SensusQuestion question = getParentSensusItem().getSensusQuestion();
        // Counted before this answer is updated, so this answer is included only if it was already
        // selected.
        int counter = 0;
        for (SensusAnswer other : question.getAnswers().getAnswers()) {
            if (other.isSelected()) {
                counter++;
            }
        }
        // Example: with multi_n 2 and two answers selected, a third check meets counter 2 and is
        // reverted. The revert calls back with isChecked false, and setSelected(false) is stored,
        // which it already was. Unchecking always reaches the else branch, whatever the count.
        if (counter == question.getMultiN() && isChecked) {
            buttonView.setChecked(false);
        } else {
            answer.setSelected(isChecked);
        }
    }
}
