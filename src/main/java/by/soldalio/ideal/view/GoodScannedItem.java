/*
 * A row for a scanned barcode. It shows the matching cached product when one exists, along with
 * the scan count and the last scan date and time. In selectable mode a checkbox takes the place of
 * the time area. Checkbox changes go to every listener in a list that starts empty after inflation
 * and can be replaced from outside. On each bind the product is found by a linear scan over all
 * cached product groups.
 */
package by.soldalio.ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.adapter.ScannedGoodsAdapter;
import by.soldalio.ideal.model.Cache;
import by.soldalio.ideal.model.ScannedGood;
import by.soldalio.ideal.model.dao.Good;
import by.soldalio.ideal.model.dao.GoodGroup;
import by.soldalio.ideal.util.TimeUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class GoodScannedItem extends RelativeLayout implements AdjustableModelView<ScannedGood> {
    private TextView nameTextView;
    private TextView counterTextView;
    private TextView dateTextView;
    private TextView timeTextView;
    private ScannedGood model;
    private Good good;
    private CheckBox editorCheckBox;
    private List<ScannedGoodsAdapter.OnCheckedItemListener> onCheckedItemListeners;
    private View timeLayout;

    public GoodScannedItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GoodScannedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoodScannedItem(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        counterTextView = (TextView) findViewById(R.id.counterTextView);
        dateTextView = (TextView) findViewById(R.id.dateTextView);
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        editorCheckBox = (CheckBox) findViewById(R.id.checkBox);
        timeLayout = findViewById(R.id.timeLayout);
        // An empty list means checkbox changes made before any listeners are set notify nobody.
        onCheckedItemListeners = new LinkedList<>();
    }

    @Override
    public void setModel(final ScannedGood model) {
        this.model = model;
        // The barcode must not be null. If no cached product matches, the barcode and the count
        // are shown, so a reused row does not keep the previous product.
        good = getGoodByBarCode(model.getBarcode());
        if (good != null) {
            nameTextView.setText(good.getName());
            // For example, unit "pcs" and count 4 give "pcs (4)".
            counterTextView.setText(good.getUnit() + " (" + model.getCount() + ")");
        } else {
            nameTextView.setText(model.getBarcode());
            counterTextView.setText(String.valueOf(model.getCount()));
        }

        // The last scan date is held as epoch milliseconds and formatted twice, once as a date and
        // once as a time.
        dateTextView.setText(TimeUtil.toShortFormat(new Date(model.getLastScanDate())));
        timeTextView.setText(TimeUtil.toShortTimeFormat(new Date(model.getLastScanDate())));

        // Each bind replaces the checkbox listener, and the anonymous class captures this model,
        // so a reused row reports the model it currently shows.
        editorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The field is read when the check changes, so a list passed later through
                // setOnCheckedItemListeners is the one that gets notified.
                for (ScannedGoodsAdapter.OnCheckedItemListener onCheckedItemListener : onCheckedItemListeners)
                    onCheckedItemListener.onChecked(model, isChecked);
            }
        });
    }

    @Override
    public ScannedGood getModel() {
        return model;
    }

    public void setSelectable(boolean selectable) {
        if (selectable) {
            editorCheckBox.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(GONE);
        } else {
            editorCheckBox.setVisibility(View.GONE);
            timeLayout.setVisibility(VISIBLE);
        }
    }

    private Good getGoodByBarCode(String barCode) {
        for (GoodGroup goodGroup : Cache.getInstance().getCache(GoodGroup.class))
            for (Good good : goodGroup.getGoods())
                if (barCode.equals(good.getEAN()))
                    return good;
        return null;
    }

    public void setChecked(boolean checked) {
        // The checkbox listener fires only when the state actually changes, and it notifies
        // listeners just as a user tap would.
        editorCheckBox.setChecked(checked);
    }

    public void setOnCheckedItemListeners(List<ScannedGoodsAdapter.OnCheckedItemListener> onCheckedItemListeners) {
        // The given list is stored as the same reference, so later changes to it are seen here,
        // and a null list makes the next checkbox change throw.
        this.onCheckedItemListeners = onCheckedItemListeners;
    }
}
