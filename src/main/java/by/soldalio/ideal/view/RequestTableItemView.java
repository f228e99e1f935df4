/*
 * Editable table row for one good in a request: it shows name, unit, count and the line sum, and
 * lets the count be typed. Typed text flows through the text watcher into the model count and is
 * mirrored into the read-only count view; the watcher then recomputes the sum and notifies the
 * count listener. setEnabledEdit chooses which of the two count views is shown.
 */
package by.soldalio.ideal.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.adapter.GoodRequestModelAdapter;
import by.soldalio.ideal.model.dao.GoodRequest;

import java.text.DecimalFormat;

public class RequestTableItemView extends LinearLayout implements AdjustableModelView<GoodRequest> {

    private GoodRequest model;

    private TextView nameTextView;
    private TextView unitTextView;
    private TextView summTextView;
    private EditText countEditText;
    private TextView countTextView;
    private GoodRequestModelAdapter.OnCountChangeListener onCountChangeListener;

    public RequestTableItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RequestTableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RequestTableItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameTextView = (TextView)findViewById(R.id.nameTextView);
        unitTextView = (TextView)findViewById(R.id.unitTextView);
        summTextView = (TextView)findViewById(R.id.summTextView);
        countTextView = (TextView)findViewById(R.id.countTextView);
        countEditText = (EditText)findViewById(R.id.countEditText);
        // The watcher is skipped in the layout editor preview, where no model is ever set.
        if (!isInEditMode()) {
            countEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text counts as 0; any other text must parse as an int, because
                    // Integer.parseInt throws otherwise.
                    int newValue = s.length() == 0 ? 0 : Integer.parseInt(s.toString());
                    model.setCount(newValue);
                    countTextView.setText(s);
                    updateSumm();
                    if (onCountChangeListener != null) {
                        onCountChangeListener.onChange();
                    }
                }
            });
        }
    }

    public void setOnCountChangeListener(GoodRequestModelAdapter.OnCountChangeListener onCountChangeListener) {
        this.onCountChangeListener = onCountChangeListener;
    }

    /**
     * The sum is the count times the price at the good's current price level: count 3 at price 2.5
     * gives 7.5, which "#.00" formats as "7.50", while a zero sum prints ".00" because "#" drops a
     * lone integer zero.
     */
    private void updateSumm() {
        double summ = model.getCount() * model.getGood().getPrice()[model.getGood().getCurrentPriceLevel()];
        DecimalFormat df = new DecimalFormat("#.00");
        summTextView.setText(df.format(summ));
    }

    @Override
    public void setModel(GoodRequest model) {
        this.model = model;
        nameTextView.setText(model.getGood().getName());
        unitTextView.setText(model.getGood().getUnit());
        // Setting the edit text fires the watcher above, which writes the same count back to the
        // model, updates the sum and calls the count listener once per bind.
        countEditText.setText(Integer.toString(model.getCount()));
        countTextView.setText(Integer.toString(model.getCount()));
        updateSumm();
    }

    @Override
    public GoodRequest getModel() {
        return model;
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden count view's space, so the row layout does not
     * shift when the mode changes.
     */
    public void setEnabledEdit(boolean enabledEdit) {
        countEditText.setVisibility(enabledEdit ? View.VISIBLE : View.INVISIBLE);
        countTextView.setVisibility(enabledEdit ? View.INVISIBLE : View.VISIBLE);
    }
}
