/*
 * Shows a thumbnail for a video file path and offers a view or delete menu for it. setModel stores
 * the path, draws the preview and installs a click listener. The click opens a popup whose choices
 * are forwarded to the OnVideoActionListener. The delete choice is hidden when SendedValueService
 * reports the file's base name as already sent. A null path leaves the view without a preview or a
 * click handler.
 */
package by.soldalio.ideal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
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

public class VideoItemView extends RelativeLayout  implements AdjustableModelView<String>  {

    private ImageView videoPreviewImageView;
    private String model;
    /**
     * Read at click time, so it can be set before or after setModel; if it is null, menu clicks
     * are reported as unhandled.
     */
    private StageFragment.OnVideoActionListener onVideoActionListener;
    private SendedValueService sendedValueService;

    public VideoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        videoPreviewImageView = (ImageView) findViewById(R.id.videoPreviewImageView);
    }

    @Override
    public void setModel(final String model) {
        // A null path skips everything, including the click listener, so the tile stays inert.
        if (model != null) {
            this.model = model;
            setPreviewImage(model);
            // A new service is created on each non-null setModel call and is used only by the
            // click handler below.
            sendedValueService = new SendedValueService(getContext());

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    PopupMenu popup = new PopupMenu(getContext(), VideoItemView.this);
                    popup.getMenuInflater()
                            .inflate(R.menu.photo_popup_menu, popup.getMenu());
                    // already sent videos cannot be deleted
                    if (sendedValueService.isSended(PathUtil.getFileNameWithoutExtension(new File(model)))) {
                        // Index 1 relies on the delete entry being the second item in
                        // photo_popup_menu.
                        popup.getMenu().getItem(1).setVisible(false);
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Returning false when no listener is set reports the click as not
                            // consumed.
                            boolean handled = true;
                            if (onVideoActionListener == null) {
                                handled = false;
                            } else {
                                switch (item.getItemId()) {
                                    case R.id.photo_popup_menu_see:
                                        onVideoActionListener.onShow(model);
                                        break;
                                    case R.id.photo_popup_menu_delete:
                                        // The view itself is passed along with the path so the
                                        // receiver can remove this tile from its parent.
                                        onVideoActionListener.onDelete(VideoItemView.this, model);
                                        break;
                                }
                            }
                            return handled;
                        }
                    });
                    popup.show();
                }
            });
        }

    }

    @Override
    public String getModel() {
        return model;
    }

    public void setOnVideoActionListener(StageFragment.OnVideoActionListener onVideoActionListener) {
        this.onVideoActionListener = onVideoActionListener;
    }

    /**
     * The path is turned into an absolute path for a mini-size video thumbnail. Only a thrown
     * exception switches to the placeholder drawable.
     */
    private void setPreviewImage(String model) {

        try {
            File f = new File(model);
            Bitmap image = ThumbnailUtils.createVideoThumbnail(f.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
            videoPreviewImageView.setImageBitmap(image);
        } catch (Exception e) {
            videoPreviewImageView.setImageResource(R.drawable.media_choser);
        }

    }

    /**
     * Zeroes all four margins of the inner layout's existing params in place; no new params object
     * is set.
     */
    public void resetMargins() {
        View mainLayout = findViewById(R.id.videoRelativeLayout);
        RelativeLayout.LayoutParams params = (LayoutParams) mainLayout.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
    }

}
