package by.soldalio.ideal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.Good;
import by.soldalio.ideal.view.GoodItemView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Goods by group name, filtered by a part of the good's name. A good counts as selected while its
 * row reports a quantity above 0.
 */
public class GoodsListAdapter extends BaseExpandableListAdapter implements Filterable {

    private Context context;
    private Map<String, List<Good>> groups;
    private Map<String, List<Good>> shownGroups;
    private List<String> groupNames;
    private boolean selectable;
    private int priceLevel;
    private Set<Good> selectedGoods = new LinkedHashSet<>();

    private OnCheckedItemListener onCheckedItemListener = new OnCheckedItemListener() {
        @Override
        public void onChecked(Good good, boolean checked) {
            if (checked) {
                selectedGoods.add(good);
            } else {
                selectedGoods.remove(good);
            }
        }
    };

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Map<String, List<Good>> result = new TreeMap<>();
            String part = constraint == null ? null : constraint.toString().toLowerCase();
            for (Map.Entry<String, List<Good>> group : groups.entrySet()) {
                List<Good> goods = new ArrayList<>();
                for (Good good : group.getValue()) {
                    if (part == null || (good.getName() != null && good.getName().toLowerCase().contains(part))) {
                        goods.add(good);
                    }
                }
                if (part == null || !goods.isEmpty()) {
                    result.put(group.getKey(), goods);
                }
            }
            FilterResults results = new FilterResults();
            results.values = result;
            results.count = result.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            shownGroups = (Map<String, List<Good>>) results.values;
            groupNames = new ArrayList<>(shownGroups.keySet());
            notifyDataSetChanged();
        }
    };

    public GoodsListAdapter(Context context, Map<String, List<Good>> groups, boolean selectable) {
        this.context = context;
        this.groups = groups;
        this.selectable = selectable;
        shownGroups = new TreeMap<>(groups);
        groupNames = new ArrayList<>(shownGroups.keySet());
    }

    public void setPriceLevel(int priceLevel) {
        this.priceLevel = priceLevel;
    }

    public List<Good> getSelectedGoods() {
        return new ArrayList<>(selectedGoods);
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return shownGroups.get(groupNames.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return shownGroups.get(groupNames.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return ((Good) getChild(groupPosition, childPosition)).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : View.inflate(context, android.R.layout.simple_expandable_list_item_1, null));
        view.setText(groupNames.get(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GoodItemView view = (GoodItemView) (convertView != null ? convertView
                : View.inflate(context, R.layout.fragment_item_good, null));
        view.setOnCheckedItemListener(onCheckedItemListener);
        view.setModel((Good) getChild(groupPosition, childPosition));
        view.setPriceLevel(priceLevel);
        view.setSelectable(selectable);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public interface OnCheckedItemListener {
        void onChecked(Good good, boolean checked);
    }
}
