/*
 * Tracks which goods in a list are checked for removal, keeping the selection in a set separate
 * from the row views so it survives view recycling. The constructor registers an internal listener
 * that adds or removes a good from the set. getView restores each row's check state from the set
 * before attaching the shared listener list. selectAll, deselectAll and getSelectedGood read or
 * change the set directly.
 */
package by.soldalio.ideal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.Good;
import by.soldalio.ideal.view.RemoveFromNomenclatureItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class RemoveGoodsListAdapter extends AdjustableModelAdapter<Good> {

    /**
     * Membership uses Good's equals and hashCode, so a good checked twice is stored once.
     */
    private Set<Good> selectedGoods = new HashSet<>();
    private List<Good> goods;
    private List<OnCheckedItemListener> onCheckedItemListeners;

    public RemoveGoodsListAdapter(Context context, List<Good> objects) {
        super(context, objects, R.layout.fragment_item_remove_from_nomenclature);
        goods = objects;
        onCheckedItemListeners = new LinkedList<>();
        // Registered in the constructor so the selection set follows every check change a row
        // reports, whatever other listeners are added.
        OnCheckedItemListener onCheckedItemListener = new OnCheckedItemListener() {
            @Override
            public void onChecked(Good good, boolean isChecked) {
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
        RemoveFromNomenclatureItemView view = (RemoveFromNomenclatureItemView) super.getView(position, convertView, parent);
        Good model = getItem(position);

        // Listeners are detached while the stored state is applied, so restoring a recycled row's
        // check mark is not reported back as a change.
        view.setOnCheckedItemListeners(Collections.<OnCheckedItemListener>emptyList());
        view.setChecked(selectedGoods.contains(model));
        view.setOnCheckedItemListeners(onCheckedItemListeners);
        return view;
    }

    public void selectAll() {
        // Adds every good in the list passed to the constructor; rows already on screen show this
        // only when they are bound again.
        selectedGoods.addAll(goods);
    }

    public void deselectAll() {
        selectedGoods.clear();
    }

    public List<Good> getSelectedGood() {
        // A copy in set iteration order, not list order; changing it leaves the selection
        // untouched.
        return new ArrayList<>(selectedGoods);
    }

    public interface OnCheckedItemListener {
        void onChecked(Good good, boolean isChecked);
    }

}
