/*
 * Shows the upload entries held by the UploadManager singleton in a list, binding each entry to an
 * UploadItemView.
 */
package by.soldalio.ideal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import by.soldalio.ideal.R;
import by.soldalio.ideal.background.UploadEntry;
import by.soldalio.ideal.background.UploadManager;
import by.soldalio.ideal.view.UploadItemView;

import java.util.List;

public class UploadsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<UploadEntry> items;

    public UploadsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Fetched once here; the adapter counts and reads whatever this returned list holds, so it
        // sees later changes only if the manager keeps changing that same list.
        items = UploadManager.getInstance().getUploads();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UploadEntry getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        UploadItemView v = (UploadItemView)view;
        // A recycled row is reused, otherwise a new one is inflated; either way it gets the
        // current entry.
        if(v == null) {
            v = (UploadItemView)inflater.inflate(R.layout.upload_item, null);
        }
        v.setEntry(getItem(i));
        return v;
    }

}
