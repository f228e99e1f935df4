/*
 * Ranking row. Each tap toggles the row's activated state, and activated rows receive consecutive
 * rank numbers from the parent SensusItemViewTypeRange's counter; the rank is stored as the
 * answer's value and shown in the counter text. A row whose answer already has a value starts
 * activated. Deactivating a ranked row moves the higher-ranked sibling rows down so the ranks stay
 * consecutive, unless the parent reports isFilled, in which case the parent's clear is called
 * instead. The renumbering expects every child of the row's ViewGroup to be a SensusItemRange.
 */
package by.soldalio.ideal.view.sensus.answer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.SensusAnswer;
import by.soldalio.ideal.view.sensus.SensusItemViewTypeRange;

public class SensusItemRange extends LinearLayout {
    public SensusItemRange(Context context) {
        super(context);
    }

    public SensusItemRange(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SensusItemRange(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SensusItemRange(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private TextView title;
    private TextView value;
    private SensusAnswer answer;
    /**
     * Owner of the shared rank counter. Rows in one group must share it so that their numbers
     * agree.
     */
    private SensusItemViewTypeRange parent;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.rangerTitle);
        value = (TextView) findViewById(R.id.rangerCounter);
    }

    public SensusAnswer getAnswer() {
        return answer;
    }

    public void setAnswer(SensusAnswer answer, SensusItemViewTypeRange parentView) {
        this.answer = answer;
        parent = parentView;
        title.setText(answer.getText());
        // A restored value shows the row as activated with its number, but the parent's counter is
        // not changed here.
        if (answer.getValue() != null) {
            setActivated(true);
            value.setText(answer.getValue());
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped first, so every check below reads the new state.
                setActivated(!isActivated());
                if (!isActivated() && parent.isFilled()) {
                    parent.clear();
                } else {
                    // With counter 2, activating makes it 3 and the row shows and stores "3".
                    // Deactivating lowers the counter and sets the value back to null, and the
                    // rows numbered above this one move down by one, so no number is held twice.
                    if (!isActivated()) {
                        // Example: with ranks 1, 2 and 3, deactivating the row ranked 2 changes
                        // the row ranked 3 to 2, and the counter then drops from 3 to 2.
                        int rank = Integer.parseInt(SensusItemRange.this.answer.getValue());
                        ViewGroup rows = (ViewGroup) getParent();
                        for (int i = 0; i < rows.getChildCount(); i++) {
                            SensusItemRange row = (SensusItemRange) rows.getChildAt(i);
                            // Rows with no value are skipped. This row still holds its own rank
                            // here, which is not greater than itself, so it is left for the code
                            // below.
                            if (row.answer.getValue() != null && Integer.parseInt(row.answer.getValue()) > rank) {
                                row.answer.setValue(String.valueOf(Integer.parseInt(row.answer.getValue()) - 1));
                                row.value.setText(row.answer.getValue());
                            }
                        }
                    }
                    parent.setCounter(isActivated()
                                              ? parent.getCounter() + 1
                                              : parent.getCounter() - 1);
                    value.setText(isActivated()
                                          ? String.valueOf(parent.getCounter())
                                          : "");
                    SensusItemRange.this.answer.setValue(isActivated()
                                                                 ? String.valueOf(parent.getCounter())
                                                                 : null);
                }
            }
        });
    }
}
