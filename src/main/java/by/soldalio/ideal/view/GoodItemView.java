/*
 * A product row with name, unit, price and a quantity field. The view watches its own quantity
 * field: each edit is parsed, written back into the product, and reported to a listener as checked
 * when the value is non-zero. setModel must run after onFinishInflate. The listener must be set
 * before setModel, because binding itself changes the text.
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
import by.soldalio.ideal.adapter.GoodsListAdapter;
import by.soldalio.ideal.model.dao.Good;

public class GoodItemView extends LinearLayout implements AdjustableModelView<Good>, TextWatcher {
    private TextView productionNameTextView;
    private TextView unitsTextView;
    private TextView priceTextView;
    private EditText quantityEditText;
    private Good model;
    private GoodsListAdapter.OnCheckedItemListener onCheckedItemListener;

    public GoodItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GoodItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoodItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        productionNameTextView = (TextView) findViewById(R.id.productionNameTextView);
        unitsTextView = (TextView) findViewById(R.id.unitsTextView);
        priceTextView = (TextView) findViewById(R.id.priceTextView);
        quantityEditText = (EditText) findViewById(R.id.addRequestQuantity);
        // Skipped in the layout editor, where there is no model or listener.
        if (!isInEditMode())
            quantityEditText.addTextChangedListener(this);
    }

    @Override
    public void setModel(Good model) {
        this.model = model;
        productionNameTextView.setText(model.getName());
        // Zero shows as an empty field. This setText fires afterTextChanged, so the listener is
        // told the product's current state at once: quantity 3 sets "3" and reports checked, and 0
        // parses as 0 and reports unchecked.
        quantityEditText.setText(model.getQuantity() == 0 ? null : String.valueOf(model.getQuantity()));
        unitsTextView.setText(model.getUnit());
        // Each bind resets the display to the first price level, so a caller that wants another
        // level must call setPriceLevel after setModel.
        setPriceLevel(0);
    }

    @Override
    public Good getModel() {
        return model;
    }

    public void setSelectable(boolean isSelectable) {
        if (isSelectable)
            quantityEditText.setVisibility(View.VISIBLE);
        else
            quantityEditText.setVisibility(View.GONE);
    }

    public void setPriceLevel(int priceLevel) {
        String price = "";
        // Levels 0 to length-1 show that price, and a higher level shows an empty text: with two
        // prices, level 2 gives "". A model with a non-null price array is needed.
        if (model.getPrice().length > priceLevel)
            price += model.getPrice()[priceLevel];
        priceTextView.setText(price);
    }

    public void setOnCheckedItemListener(GoodsListAdapter.OnCheckedItemListener onCheckedItemListener) {
        this.onCheckedItemListener = onCheckedItemListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The field is read directly rather than through the Editable argument, which holds the
        // same text here.
        String quantityString = quantityEditText.getText().toString().trim();
        int quantity = 0;
        try {
            // Anything that does not parse, such as an empty field, "-" or a number beyond int
            // range, leaves the quantity at 0.
            quantity = Integer.parseInt(quantityString);
        } catch (Exception ignore) {
        }
        model.setQuantity(quantity);
        // Checked means any non-zero quantity, negatives included: typing -2 reports checked.
        onCheckedItemListener.onChecked(model, quantity == 0 ? false : true);
    }
}
