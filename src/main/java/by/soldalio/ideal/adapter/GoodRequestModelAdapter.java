package by.soldalio.ideal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.GoodRequest;
import by.soldalio.ideal.view.RequestTableItemView;

import java.util.List;

/**
 * Lines of a request; counts are editable while edit is enabled.
 */
public class GoodRequestModelAdapter extends AdjustableModelAdapter<GoodRequest> {

    private boolean enableEdit = true;
    private OnCountChangeListener onCountChangeListener;

    public GoodRequestModelAdapter(Context context, List<GoodRequest> objects) {
        super(context, objects, R.layout.fragment_item_request_table);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RequestTableItemView view = (RequestTableItemView) super.getView(position, convertView, parent);
        view.setEnabledEdit(enableEdit);
        view.setOnCountChangeListener(onCountChangeListener);
        return view;
    }

    public void setEnableEdit(boolean enableEdit) {
        this.enableEdit = enableEdit;
        notifyDataSetChanged();
    }

    public void setOnCountChangeListener(OnCountChangeListener onCountChangeListener) {
        this.onCountChangeListener = onCountChangeListener;
    }

    public interface OnCountChangeListener {
        void onChange();
    }
}
