/*
 * Base view for one survey question. After inflation, setItem binds a SensusItem: it registers
 * this view on the item, reads the question and its answers, and notes a multi-answer limit. It
 * shows the group heading only on the first item of a group and shows the description only when it
 * is non-empty. It then rebuilds one answer view per answer in the container. Subclasses extend
 * setItem and reuse the protected fields. onAnswerSelected stores the choice on the question and
 * passes the question to the update listener.
 */
package by.soldalio.ideal.view.sensus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.SensusAnswer;
import by.soldalio.ideal.model.dao.SensusItem;
import by.soldalio.ideal.model.dao.SensusQuestion;
import by.soldalio.ideal.view.sensus.answer.SensusItemAnswer;
import by.soldalio.ideal.view.sensus.answer.SensusItemAnswerView;

import java.util.ArrayList;
import java.util.List;

public class SensusItemView extends LinearLayout implements SensusItemAnswer.OnAnswerSelectListener {
    protected SensusItem item;
    protected SensusQuestion question;
    protected List<SensusAnswer> answers;
    protected List<SensusItemAnswerView> answerViews = new ArrayList<SensusItemAnswerView>();
    protected TextView titleView;
    protected TextView descriptionView;
    protected LinearLayout container;
    /**
     * These defaults describe a single-answer question; setItem changes them only when the
     * question is multi.
     */
    protected int maxCount = 1;
    protected boolean multi = false;
    protected TextView groupTitle;
    private OnSelectQuestionUpdateListener questionUpdateListener;

    public SensusItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SensusItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SensusItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SensusItemView(Context context) {
        super(context);
    }

    public void setItem(SensusItem item) {
        this.item = item;
        // Gives the item a back-reference to this view.
        item.setView(this);
        question = item.getSensusQuestion();
        // Answers are reached through the question's answers wrapper; subclasses iterate this same
        // list.
        answers = question.getAnswers().getAnswers();
        if (question.isMulti()) {
            // maxCount takes the question's multiN, e.g. 3 for a question that allows three
            // answers.
            maxCount = question.getMultiN();
            multi = true;
        }


        // Only the first item of a group shows the group name, so consecutive items of one group
        // share a single heading.
        if (item.isFirstInGroup()) {
            groupTitle.setText(item.getSensusGroup().getName());
            groupTitle.setVisibility(VISIBLE);
        } else {
            groupTitle.setVisibility(GONE);
        }

        titleView.setText(item.getSensusQuestion().getText());
        // Both null and empty descriptions hide the description view instead of leaving a blank
        // line.
        if (item.getSensusQuestion().getDescription() != null && !item.getSensusQuestion().getDescription().isEmpty()) {
            descriptionView.setText(item.getSensusQuestion().getDescription());
            descriptionView.setVisibility(VISIBLE);
        } else {
            descriptionView.setVisibility(GONE);
        }
        fillViews();
    }

    private void fillViews() {
        // Clearing first keeps a repeated setItem from stacking a second set of answer views.
        container.removeAllViews();
        for (SensusAnswer answer : answers) {
            // The factory picks the view type for each answer, and each view is told its parent
            // item.
            SensusItemAnswerView generateView = SensusItemAnswerView.generateView(getContext(), answer);
            generateView.setParentSensusItem(item);
            container.addView(generateView);
        }
    }

    public SensusItem getItem() {
        return item;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.sensusItemTitle);
        descriptionView = (TextView) findViewById(R.id.sensusItemDescription);
        container = (LinearLayout) findViewById(R.id.sensusItemContainer);
        groupTitle = (TextView) findViewById(R.id.sensusItemGroupTitle);
    }

    @Override
    public void onAnswerSelected(SensusAnswer sensusAnswer) {
        // The question keeps the selected answer, then the listener is told which question
        // changed.
        question.setSelectedAnswer(sensusAnswer);
        questionUpdateListener.onQuestionUpdated(question);
    }

    public OnSelectQuestionUpdateListener getQuestionUpdateListener() {
        return questionUpdateListener;
    }

    public void setQuestionUpdateListener(OnSelectQuestionUpdateListener questionUpdateListener) {
        this.questionUpdateListener = questionUpdateListener;
    }

    /**
     * Implemented by the owner of this view to react when the question's selection changes.
     */
    public interface OnSelectQuestionUpdateListener {
        public void onQuestionUpdated(SensusQuestion question);
    }
}
