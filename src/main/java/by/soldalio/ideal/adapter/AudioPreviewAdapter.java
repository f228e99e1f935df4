package by.soldalio.ideal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import by.soldalio.ideal.R;
import by.soldalio.ideal.fragment.StageFragment;
import by.soldalio.ideal.view.AudioItemView;

import java.util.List;

/**
 * Lists recorded audio files, one file path per item.
 */
public class AudioPreviewAdapter extends AdjustableModelAdapter<String> {

    private StageFragment.OnAudioActionListener onAudioActionListener;

    public AudioPreviewAdapter(Context context, List<String> objects, StageFragment.OnAudioActionListener onAudioActionListener) {
        super(context, objects, R.layout.fragment_item_audio);
        this.onAudioActionListener = onAudioActionListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AudioItemView audioItem = (AudioItemView) super.getView(position, convertView, parent);
        audioItem.setOnAudioActionListener(onAudioActionListener);
        audioItem.resetMargins();
        return audioItem;
    }

}
