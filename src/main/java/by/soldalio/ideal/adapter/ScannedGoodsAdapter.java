/*
 * Lists scanned goods and keeps a set of the ones the user has checked, independent of the
 * recycled row views. An internal listener created in the constructor updates the set on every
 * reported check change. getView copies the selectable flag and the stored check state into each
 * row before attaching the listener list. Selection helpers change the set directly, and
 * getSelectedScannedGood returns a copy of it.
 */
package by.soldalio.ideal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.ScannedGood;
import by.soldalio.ideal.view.GoodScannedItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ScannedGoodsAdapter extends AdjustableModelAdapter<ScannedGood> {

    /**
     * Relies on ScannedGood's equals and hashCode; duplicates collapse to one entry.
     */
    private Set<ScannedGood> selectedGoods = new HashSet<>();

    private List<ScannedGood> scannedGoods;
    private List<OnCheckedItemListener> onCheckedItemListeners;

    private boolean selectable;

    public ScannedGoodsAdapter(Context context, List<ScannedGood> objects) {
        super(context, objects, R.layout.fragment_item_good_scanned);
        scannedGoods = objects;
        onCheckedItemListeners = new LinkedList<>();
        OnCheckedItemListener onCheckedItemListener = new OnCheckedItemListener() {
            @Override
            public void onChecked(ScannedGood good, boolean isChecked) {
                if (isChecked) {
                    selectedGoods.add(good);
                } else {
                    selectedGoods.remove(good);
                }
            }
        };
        addOnCheckedItemListener(onCheckedItemListener);
    }

    public void addOnCheckedItemListener(OnCheckedItemListener onCheckedItemListener) {
        onCheckedItemListeners.add(onCheckedItemListener);
    }

    public void removeOnCheckedItemListener(OnCheckedItemListener onCheckedItemListener) {
        onCheckedItemListeners.remove(onCheckedItemListener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodScannedItem view = (GoodScannedItem) super.getView(position, convertView, parent);
        ScannedGood model = getItem(position);

        // Applied on every bind, so a call to setSelectable reaches visible rows only after they
        // are bound again.
        view.setSelectable(selectable);
        // Detaching the listeners while restoring the stored state keeps that restore from being
        // reported as a user change.
        view.setOnCheckedItemListeners(Collections.<OnCheckedItemListener>emptyList());
        view.setChecked(selectedGoods.contains(model));
        view.setOnCheckedItemListeners(onCheckedItemListeners);
        return view;
    }

    public void selectAll() {
        // Uses the list reference given at construction, so goods added to it later are included.
        selectedGoods.addAll(scannedGoods);
    }

    public void deselectAll() {
        selectedGoods.clear();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public List<ScannedGood> getSelectedScannedGood() {
        return new ArrayList<>(selectedGoods);
    }

    public interface OnCheckedItemListener {
        void onChecked(ScannedGood good, boolean isChecked);
    }

}
