package by.soldalio.ideal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import by.soldalio.ideal.view.AdjustableModelView;

import java.util.List;

/**
 * Inflates layoutRes, whose root is an AdjustableModelView, for each row and hands it the item.
 */
public class AdjustableModelAdapter<T> extends ArrayAdapter<T> {

    private int layoutRes;

    public AdjustableModelAdapter(Context context, List<T> objects, int layoutRes) {
        super(context, layoutRes, objects);
        this.layoutRes = layoutRes;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        ((AdjustableModelView<T>) view).setModel(getItem(position));
        return view;
    }
}
