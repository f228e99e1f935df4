/*
 * Survey question whose answers are shown as range rows in the ranger layout. setItem runs the
 * base binding, then fill resets counter and rebuilds one SensusItemRange per answer, each bound
 * to its answer and this view. clear sets every row's answer value to null and rebuilds the rows.
 * isFilled reports whether each answer has a value.
 */
package by.soldalio.ideal.view.sensus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.SensusAnswer;
import by.soldalio.ideal.model.dao.SensusItem;
import by.soldalio.ideal.view.sensus.answer.SensusItemRange;

import java.util.ArrayList;
import java.util.List;

public class SensusItemViewTypeRange extends SensusItemView {

    private LinearLayout ranger;
    /**
     * Set to 0 after inflation and on every fill; getCounter and setCounter expose it to other
     * code.
     */
    private int counter;
    /**
     * Parallel to ranger's children and refilled with them in fill, so clear reaches every current
     * row's answer.
     */
    private List<SensusItemRange> rangeItems = new ArrayList<SensusItemRange>();

    public SensusItemViewTypeRange(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SensusItemViewTypeRange(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SensusItemViewTypeRange(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SensusItemViewTypeRange(Context context) {
        super(context);
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ranger = (LinearLayout) findViewById(R.id.sensusItemRanger);
        counter = 0;
    }


    public void clear() {
        for (int i = 0; i < rangeItems.size(); i++) {
            // Values are cleared through the rows' answers, which fill took from the same answers
            // list.
            rangeItems.get(i).getAnswer().setValue(null);
        }
        fill();
    }

    /**
     * Returns false at the first answer without a value; an empty answer list counts as filled.
     */
    public boolean isFilled() {
        for (SensusAnswer answer : answers) {
            if (answer.getValue() == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setItem(SensusItem item) {
        super.setItem(item);
        fill();
    }

    private void fill() {
        // Both the list and the layout are cleared so that rows from a previous item or a clear
        // call are not kept.
        rangeItems.clear();
        ranger.removeAllViews();
        counter = 0;
        for (SensusAnswer answer : answers) {
            SensusItemRange rangeItem = (SensusItemRange) LayoutInflater.from(getContext()).inflate(R.layout.sensus_range_item_row, null);
            // Each row receives its answer and this view, which lets it reach the counter.
            rangeItem.setAnswer(answer, this);
            ranger.addView(rangeItem);
            rangeItems.add(rangeItem);
        }
    }


}
