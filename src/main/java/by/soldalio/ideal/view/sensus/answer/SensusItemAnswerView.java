/*
 * Base row for one answer. It holds the SensusAnswer and the SensusItem the answer belongs to, and
 * generateView picks the row layout from the answer's type and links answer and view both ways.
 * Subclasses override setAnswer to fill widgets they look up in onFinishInflate. generateView's
 * inflate call finishes inflation before it calls setAnswer.
 */
package by.soldalio.ideal.view.sensus.answer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.SensusAnswer;
import by.soldalio.ideal.model.dao.SensusItem;

public class SensusItemAnswerView extends LinearLayout {

    /**
     * Protected so that subclass listeners can write the user's choice straight into it.
     */
    protected SensusAnswer answer;
    /**
     * The multi-choice row uses this to reach its question's other answers and its limit.
     */
    private SensusItem parentSensusItem;


    public SensusItemAnswerView(Context context) {
        super(context);
    }

    public SensusItemAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SensusItemAnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SensusItemAnswerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SensusItem getParentSensusItem() {
        return parentSensusItem;
    }

    public void setParentSensusItem(SensusItem parentSensusItem) {
        this.parentSensusItem = parentSensusItem;
    }

    public void setAnswer(SensusAnswer answer) {
        this.answer = answer;
    }

    public SensusAnswer getAnswer() {
        return answer;
    }

    /**
     * A null root yields a view with no parent, ready for the caller to add. Each layout's root
     * must be the matching subclass for the cast to hold. ANSWER types choose the checkbox or
     * radio row by isMulti.
     */
    public static SensusItemAnswerView generateView(Context context, SensusAnswer answer) {
        LayoutInflater inflater = LayoutInflater.from(context);
        SensusItemAnswerView v;
        switch (answer.getType()) {
            case AUDIO:
                v = (SensusItemAnswerView) inflater.inflate(R.layout.sensus_item_audio, null);
                break;
            case INTEGER:
                v = (SensusItemAnswerView) inflater.inflate(R.layout.sensus_item_integer, null);
                break;
            case ANSWER:
                v = (SensusItemAnswerView) inflater.inflate(answer.isMulti() ? R.layout.sensus_item_answer_multi : R.layout.sensus_item_answer, null);
                break;
            case STRING:
                v = (SensusItemAnswerView) inflater.inflate(R.layout.sensus_item_string, null);
                break;
            default:
                v = null;
                break;
        }
        // setAnswer runs after inflation has completed, and the back link lets code that holds
        // only the answer reach its row.
        v.setAnswer(answer);
        answer.setAnswerView(v);
        return v;
    }
}
