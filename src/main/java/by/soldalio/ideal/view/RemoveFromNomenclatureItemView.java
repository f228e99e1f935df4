/*
 * Row view for a list of goods that can be ticked for removal: it shows a good's name and passes
 * each change of its checkbox to a list of listeners as a (good, checked) pair. The fields are
 * bound in onFinishInflate, so setModel and setChecked must not run before inflation finishes.
 * setModel installs the relay, and setChecked drives the same checkbox from code.
 */
package by.soldalio.ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.adapter.RemoveGoodsListAdapter;
import by.soldalio.ideal.model.dao.Good;

import java.util.LinkedList;
import java.util.List;

public class RemoveFromNomenclatureItemView extends RelativeLayout implements AdjustableModelView<Good> {

    private Good model;

    private TextView nameTextView;
    private CheckBox editorCheckBox;
    /**
     * Starts as an empty list created in onFinishInflate, so a row with no listeners fires
     * nothing; setOnCheckedItemListeners replaces it with the caller's own list object, so items
     * added to that list later also receive events.
     */
    private List<RemoveGoodsListAdapter.OnCheckedItemListener> onCheckedItemListeners;

    public RemoveFromNomenclatureItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RemoveFromNomenclatureItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoveFromNomenclatureItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameTextView = (TextView)findViewById(R.id.nameTextView);
        editorCheckBox = (CheckBox)findViewById(R.id.editorCheckBox);
        onCheckedItemListeners = new LinkedList<>();
    }

    @Override
    public void setModel(final Good good) {
        model = good;
        nameTextView.setText(good.getName());
        // Each call replaces the previous listener, and the new one reports the good passed here,
        // so a recycled row reports only its current good.
        editorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (RemoveGoodsListAdapter.OnCheckedItemListener onCheckedItemListener : onCheckedItemListeners) {
                    onCheckedItemListener.onChecked(good, isChecked);
                }
            }
        });
    }

    @Override
    public Good getModel() {
        return model;
    }

    /**
     * A change made from code fires the listener from the latest setModel whenever the checked
     * state actually changes, so call setModel first when rebinding a row.
     */
    public void setChecked(boolean checked) {
        editorCheckBox.setChecked(checked);
    }

    public void setOnCheckedItemListeners(List<RemoveGoodsListAdapter.OnCheckedItemListener> onCheckedItemListeners) {
        this.onCheckedItemListeners = onCheckedItemListeners;
    }
}
