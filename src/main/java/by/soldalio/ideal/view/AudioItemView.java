/*
 * Shows one audio record, given as a file path, as a row with a record icon. Once a path is set,
 * tapping the row opens a popup menu, and its actions are passed with the path to a listener that
 * is set from outside. The delete item is hidden for records that the send-tracking service
 * reports as sent. The listener may be set before or after the model, because it is only read when
 * a menu item is clicked.
 */
package by.soldalio.ideal.view;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import by.soldalio.ideal.R;
import by.soldalio.ideal.fragment.StageFragment;
import by.soldalio.ideal.service.db.SendedValueService;
import by.soldalio.ideal.util.PathUtil;

import java.io.File;

public class AudioItemView extends RelativeLayout implements AdjustableModelView<String> {
    private ImageView audioPreviewImageView;
    private SendedValueService sendedValueService;
    private String model;
    private StageFragment.OnAudioActionListener onAudioActionListener;

    public AudioItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AudioItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are looked up after inflation, and setModel uses the image view, so setModel
        // must be called after this.
        audioPreviewImageView = (ImageView) findViewById(R.id.audioPreviewImageView);
    }

    @Override
    public void setModel(String model) {
        // A null path leaves the view as it was, including any earlier stored path and click
        // listener.
        if (model != null) {
            this.model = model;
            setPreviewImage(model);

            // A new service instance is created on each setModel call and is then queried on every
            // tap.
            sendedValueService = new SendedValueService(getContext());

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(getContext(), AudioItemView.this);

                    popup.getMenuInflater().inflate(R.menu.audio_popup_menu,
                            popup.getMenu());

                    // An already sent record can't be deleted
                    if (sendedValueService.isSended(PathUtil.getFileNameWithoutExtension(new File(model)))) {
                        // The item is hidden by its position (index 1) in the inflated menu, so
                        // reordering the menu resource would hide a different item.
                        popup.getMenu().getItem(1).setVisible(false);
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // If no listener is set, false reports the click as unhandled; an
                            // unknown item id still returns true.
                            boolean isProcessed = true;
                            if (onAudioActionListener == null) {
                                isProcessed = false;
                            } else {
                                switch (item.getItemId()) {
                                    case R.id.audio_popup_menu_listen:
                                        onAudioActionListener.onShow(model);
                                        break;
                                    case R.id.audio_popup_menu_delete:
                                        onAudioActionListener.onDelete(AudioItemView.this, model);
                                        break;
                                }
                            }
                            return isProcessed;
                        }
                    });
                    popup.show();
                }
            });
        }
    }

    private void setPreviewImage(String model) {
        try {
            // The path is not used here, so every row gets the record icon, and the other drawable
            // is set only if that call throws.
            audioPreviewImageView.setImageResource(R.drawable.record_icon);
        } catch (Exception e) {
            audioPreviewImageView.setImageResource(R.drawable.media_choser);
        }
    }

    @Override
    public String getModel() {
        return model;
    }

    public void setOnAudioActionListener(StageFragment.OnAudioActionListener onAudioActionListener) {
        this.onAudioActionListener = onAudioActionListener;
    }

    public void resetMargins() {
        View relativeLayout = findViewById(R.id.audioRelativeLayout);
        // The cast to RelativeLayout.LayoutParams requires the audioRelativeLayout child to sit in
        // a RelativeLayout parent, and a missing child throws on the null lookup.
        LayoutParams layoutParams = (LayoutParams) relativeLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
    }
}
