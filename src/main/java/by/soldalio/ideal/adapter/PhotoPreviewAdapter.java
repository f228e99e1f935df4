package by.soldalio.ideal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import by.soldalio.ideal.R;
import by.soldalio.ideal.fragment.StageFragment;
import by.soldalio.ideal.view.PhotoItemView;

import java.util.List;

/**
 * Lists photo previews, one file path per item.
 */
public class PhotoPreviewAdapter extends AdjustableModelAdapter<String> {

    private StageFragment.OnPhotoActionListener onPhotoActionListener;

    public PhotoPreviewAdapter(Context context, List<String> objects, StageFragment.OnPhotoActionListener onPhotoActionListener) {
        super(context, objects, R.layout.fragment_item_photo);
        this.onPhotoActionListener = onPhotoActionListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoItemView photoItem = (PhotoItemView) super.getView(position, convertView, parent);
        photoItem.setOnPhotoActionListener(onPhotoActionListener);
        photoItem.resetMargins();
        return photoItem;
    }

}
