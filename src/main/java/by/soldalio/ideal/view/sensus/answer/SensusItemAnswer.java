/*
 * Single-choice answer row. A RadioButton shows the answer text, and checking it unchecks the
 * radio buttons of sibling rows in the same LinearLayout and reports the answer to the grandparent
 * view. The row must sit inside a LinearLayout whose own parent implements OnAnswerSelectListener.
 */
package by.soldalio.ideal.view.sensus.answer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.SensusAnswer;

public class SensusItemAnswer extends SensusItemAnswerView implements CompoundButton.OnCheckedChangeListener {

    public SensusItemAnswer(Context context) {
        super(context);
    }

    public SensusItemAnswer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SensusItemAnswer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SensusItemAnswer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private RadioButton value;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        value = (RadioButton) findViewById(R.id.answerValue);
        value.setOnCheckedChangeListener(this);
    }

    @Override
    public void setAnswer(SensusAnswer answer) {
        super.setAnswer(answer);
        value.setText(answer.getText());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecks are ignored, so the sibling unchecks done below do not re-enter this logic or
        // report anything.
        if (isChecked) {
            LinearLayout view = (LinearLayout) this.getParent();

            for (int i = 0; i < view.getChildCount(); i++) {
                RadioButton button = (RadioButton) view.getChildAt(i).findViewById(R.id.answerValue);
                // A child without an answerValue button ends the method at once: later siblings
                // keep their state and no listener is called.
                if (button == null) {
                    return;
                }
                if (button != buttonView) {
                    button.setChecked(false);
                }
            }
            ((OnAnswerSelectListener) getParent().getParent()).onAnswerSelected(answer);
        }
    }

    /**
     * Implemented by the view two levels above each row, so that it learns which answer was
     * picked.
     */
    public interface OnAnswerSelectListener {
        void onAnswerSelected(SensusAnswer answer);
    }

}
