/*
 * Integer answer row that pairs a SeekBar with a text field over the range min to max taken from
 * the answer. Each widget's listener writes the other widget and the answer's value, with the
 * bar's progress offset by min. A bound written as "#" followed by an answer id is not used as a
 * number. A Sensus.Dependency of type MIN or MAX is attached, linking the answer to the answer
 * with that id, and the bound falls back to a default. setAnswer needs the views found in
 * onFinishInflate and a SensusActivity context.
 */
package by.soldalio.ideal.view.sensus.answer;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.SeekBar;

import by.soldalio.ideal.R;
import by.soldalio.ideal.activity.SensusActivity;
import by.soldalio.ideal.model.dao.Sensus;
import by.soldalio.ideal.model.dao.SensusAnswer;

public class SensusItemInteger extends SensusItemAnswerView {

    public SensusItemInteger(Context context) {
        super(context);
    }

    public SensusItemInteger(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SensusItemInteger(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SensusItemInteger(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private SeekBar rangeBar;
    private EditText rangeValue;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rangeBar = (SeekBar) findViewById(R.id.rangeBar);
        rangeValue = (EditText) findViewById(R.id.rangeValue);

    }

    /**
     * Bounds set by setAnswer. Bar progress p stands for the value min + p.
     */
    private int min;
    private int max;

    @Override
    public void setAnswer(final SensusAnswer answer) {
        super.setAnswer(answer);
        try {
            // A null, empty or non-numeric min lands in the catch and becomes 0. For "#12", the
            // dependency points at answer 12.
            min = Integer.parseInt(answer.getMinValue());
        } catch (Exception ex) {
            if (answer.getMinValue() != null && answer.getMinValue().contains("#")) {
                int master = Integer.parseInt(answer.getMinValue().replace("#", ""));
                Sensus.Dependency dependency = new Sensus.Dependency(answer, ((SensusActivity) getContext()).getSensus().findAnswerById(master));
                dependency.setType(Sensus.Dependency.DependencyType.MIN);
                answer.setDependency(dependency);
            }
            min = 0;
        }
        try {
            // A null or empty max gives 10000, and a non-numeric one is caught and gives 100000.
            max = answer.getMaxValue() != null && !answer.getMaxValue().isEmpty() ? Integer.parseInt(answer.getMaxValue()) : 10000;
        } catch (Exception ex) {
            if (answer.getMaxValue().contains("#")) {
                int master = Integer.parseInt(answer.getMaxValue().replace("#", ""));
                Sensus.Dependency dependency = new Sensus.Dependency(answer, ((SensusActivity) answer.getAnswerView().getContext()).getSensus().findAnswerById(master));
                dependency.setType(Sensus.Dependency.DependencyType.MAX);
                answer.setDependency(dependency);
            }
            max = 100000;
        }

        // Example: min 5 and max 20 give setMax(15), and a stored value "12" puts the bar at 7.
        rangeBar.setMax(max - min);
        // An empty stored value is turned into null, and both widgets keep their defaults.
        if (answer.getValue() != null && !answer.getValue().isEmpty()) {
            rangeValue.setText(answer.getValue());
            rangeValue.setSelection(rangeValue.length());
            rangeBar.setProgress(Integer.parseInt(answer.getValue()) - min);
        } else {
            answer.setValue(null);
        }
        rangeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write back. setProgress calls from the text watcher also fire
                // this listener, with fromUser false, which stops the bar and the field from
                // updating each other in a loop.
                if (fromUser) {
                    rangeValue.setText(String.valueOf(min + progress));
                    rangeValue.setSelection(rangeValue.length());
                    // Example: with min 5, progress 7 shows and stores "12".
                    answer.setValue(String.valueOf(min + progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        rangeValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank text changes nothing, so clearing the field keeps the last stored value.
                String number = rangeValue.getText().toString().trim();
                if (!number.isEmpty()) {
                    int val = Integer.parseInt(number);
                    rangeBar.setProgress(val - min);
                    // Example: with min 5 and max 20, typing 12 moves the bar to 7 and stores
                    // "12". Typing 25 clears the field, sets the bar to 0 and keeps the earlier
                    // value. That setText(null) fires this watcher again with empty text, which
                    // does nothing.
                    if (val > max) {
                        rangeValue.setText(null);
                        rangeBar.setProgress(0);
                    } else {
                        answer.setValue(number);
                    }
                }
            }
        });
    }
}
