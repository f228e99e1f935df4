/*
 * List adapter for video entries given as strings, using the video row layout from the base
 * adapter.
 */
package by.soldalio.ideal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import by.soldalio.ideal.R;
import by.soldalio.ideal.fragment.StageFragment;
import by.soldalio.ideal.view.VideoItemView;

import java.util.List;

public class VideoPreviewAdapter extends AdjustableModelAdapter<String> {

    private StageFragment.OnVideoActionListener onVideoActionListener;

    public VideoPreviewAdapter(Context context, List<String> objects, StageFragment.OnVideoActionListener onVideoActionListener) {
        super(context, objects, R.layout.fragment_item_video);
        this.onVideoActionListener = onVideoActionListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoItemView videoItem = (VideoItemView) super.getView(position, convertView, parent);
        // Both calls run on every bind, reused rows included, so each row carries this adapter's
        // action listener and reset margins whatever it showed before.
        videoItem.setOnVideoActionListener(onVideoActionListener);
        videoItem.resetMargins();
        return videoItem;
    }

}
