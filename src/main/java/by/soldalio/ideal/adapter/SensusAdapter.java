/*
 * Binds a list of SensusItem objects to a RecyclerView, one SensusItemView per item.
 * onCreateViewHolder inflates the row, and onBindViewHolder hands the item at that position to the
 * view through its holder.
 */
package by.soldalio.ideal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.SensusItem;
import by.soldalio.ideal.view.sensus.SensusItemView;

import java.util.List;

public class SensusAdapter extends RecyclerView.Adapter<SensusAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<SensusItem> items;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public SensusItemView sensusItemView;

        public ViewHolder(View itemView) {
            super(itemView);
            sensusItemView = (SensusItemView) itemView;
        }

        public void setItem(SensusItem item) {
            sensusItemView.setItem(item);
        }
    }

    public SensusAdapter(Context context, List<SensusItem> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The layout root must be a SensusItemView for this cast; attachToRoot is false because
        // RecyclerView attaches rows itself.
        SensusItemView v = (SensusItemView)inflater.inflate(R.layout.sensus_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // A single constant type, so every holder can be reused for any position.
        return 1;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.setItem(items.get(i));
    }

    @Override
    public int getItemCount() {
        // Reads the list passed in, so changes to it are counted without copying.
        return items.size();
    }

}
